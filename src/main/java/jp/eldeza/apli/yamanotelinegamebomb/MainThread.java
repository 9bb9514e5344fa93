/*
 * Runs a pass-the-bomb countdown game on a surface. run loops, locking the canvas about every 100
 * ms, and calls mainProc, which clears the screen to black and hands the current screen (scrn) to
 * one of the scrnGame methods. Each screen method plays one of three roles depending on its
 * arguments: given a canvas it draws, given an event it handles a touch, and given two nulls it
 * advances the frame timers. onTouchEvent routes touches into the same methods, which change the
 * same fields the loop reads. onResume must run before any volume touch because it sets am, and
 * onPause puts back the music volume and ringer mode.
 */
package jp.eldeza.apli.yamanotelinegamebomb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Random;

public class MainThread extends Thread{

  private MainView mainview = null;

  private SurfaceHolder holder;
  private Activity context;
  /**
   * The screen size is read once in the constructor, and every button is placed at an offset from
   * CENTER_X and at a fixed y in pixels.
   */
  private int SCREEN_WIDTH		= 0;
  private int SCREEN_HEIGHT	= 0;
  private int	CENTER_X			= 0;
  private int	CENTER_Y			= 0;

  /**
   * setThreadLoop(false) clears this to end run's loop. It is written under the holder lock, which
   * the loop also holds while it draws.
   */
  private boolean			 loopFlg		= true;
  private SharedPreferences preferences = null;
  private SharedPreferences.Editor editor = null;

  // ボタンの定義
  // x,y,w,h
  private static final int BTN_X	= 0;
  private static final int BTN_Y	= 1;
  private static final int BTN_W	= 2;
  private static final int BTN_H	= 3;

  private static final int SCRN_GAME_NONE = -1;
  // 画面
  private static final int SCRN_GAME_001       = 1;
  private static final int SCRN_GAME_002       = 2;
  private static final int SCRN_GAME_003        = 3;
  private static final int SCRN_GAME_004        = 4;

  /**
   * Screen 1 is the setup screen, 2 is the countdown and 3 is the explosion.
   */
  private int scrn = SCRN_GAME_001;

  /**
   * The current player's index into times. Players see it as sel + 1.
   */
  private int sel = -1;
  private int reset = 0;

  /**
   * The starting seconds for each player. init loads it from preferences, and the setup arrows
   * keep it between 3 and 20.
   */
  private int limit_time = 0;
  private int time = 0;
  /**
   * A frame counter. On the countdown screen, time drops by one every 10 frames, which is about
   * one second at the loop's 100 ms sleep.
   */
  private int time_cnt = 0;
  /**
   * Set when the countdown reaches zero and cleared by mp4's completion listener when the
   * explosion sound ends. While it is set, screen 3 flashes and vibrates and ignores its back
   * button.
   */
  private boolean bombflg = false;
  /**
   * The explosion flash colour: 0 is red and 1 is yellow, swapped every 3 frames.
   */
  private int color = 0;

  /**
   * The seconds left for each player index, so that passing back to a player restores that
   * player's time.
   */
  private ArrayList<Integer> times = null;

  private Paint		pBLACK				= null;		// 黒１
  private Paint		pWHITE				= null;		// 白１
  private Paint       pYELLOW             = null;
  private Paint		pWHITE2				= null;		// 白２
  private Paint		pWHITE3				= null;		// 白３
  private Paint		pBLUE				= null;
  private Paint		pRED					= null;
  private Paint		pRED2				= null;
  /**
   * vol is the music stream volume the game uses, volPos is the slider knob's offset from 0 to 200
   * px, and volMax is the stream maximum. They are related by vol = volMax * volPos / 200.
   */
  private float vol = 0;
  private float volPos = 100;
  private float volMax = 0;

  private AudioManager am = null;
  /**
   * The music volume found in onResume, which onPause restores.
   */
  private int musicVolume = 0;
  /**
   * Ringer mode found on resume, put back on pause.
   */
  private int ringerMode  = AudioManager.RINGER_MODE_NORMAL;
  /**
   * mp plays on start and on passing forward, mp2 on passing back, mp3 once a second during the
   * last three seconds, and mp4 for the explosion.
   */
  private MediaPlayer	mp				= null;
  private MediaPlayer	mp2				= null;
  private MediaPlayer	mp3				= null;
  private MediaPlayer	mp4				= null;
  private Vibrator vib = null;

  public MainThread(SurfaceHolder holder, Activity context, Handler handler) {
    this.holder = holder;
    this.context = context;

    Display display = ((WindowManager)context.getSystemService( Context.WINDOW_SERVICE ))
            .getDefaultDisplay();
    SCREEN_WIDTH = display.getWidth();
    SCREEN_HEIGHT = display.getHeight();
    CENTER_X = SCREEN_WIDTH / 2;
    CENTER_Y = SCREEN_HEIGHT / 2;
    preferences  = context.getSharedPreferences( "fastestbuzzerbutton", Context.MODE_PRIVATE );
    editor = preferences.edit();


    // 背景色
    pBLACK = new Paint();
    pBLACK.setColor(Color.BLACK);

    pWHITE = new Paint();
    pWHITE.setColor( Color.WHITE );
    pWHITE.setTextSize( 26f );

    pWHITE2 = new Paint();
    pWHITE2.setColor( Color.WHITE );
    pWHITE2.setStrokeWidth( 2 );
    pWHITE2.setStyle( Paint.Style.STROKE );

    pWHITE3 = new Paint();
    pWHITE3.setColor( Color.WHITE );
    pWHITE3.setTextSize( 100f );

    pYELLOW = new Paint();
    pYELLOW.setColor( Color.YELLOW );
    pYELLOW.setTextSize( 26f );

    pBLUE	= new Paint();
    pBLUE.setColor( Color.BLUE );
    pBLUE.setTextSize( 20f );

    pRED = new Paint();
    pRED.setColor( Color.RED );
    pRED.setTextSize( 100f );

    pRED2 = new Paint();
    pRED2.setColor( Color.RED );
    pRED2.setTextSize( 26f );

    mp	= 	MediaPlayer.create( context.getApplicationContext(), R.raw.snd );
    mp2	= 	MediaPlayer.create( context.getApplicationContext(), R.raw.snd2 );
    mp3	= 	MediaPlayer.create( context.getApplicationContext(), R.raw.snd3 );
    // The four players are created with the thread and released after run's loop ends.
    mp4	= 	MediaPlayer.create( context.getApplicationContext(), R.raw.snd4 );
    // 爆発音の再生完了時に爆発フラグを下ろす
    mp4.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        bombflg = false;
      }
    });

  }

  @Override
  public void run(){
    Canvas canvas = null;
    // Reloads limit_time from preferences each time a thread starts running.
    init();

    while (loopFlg) {
      try {
        canvas = holder.lockCanvas();
        // lockCanvas returns null while the surface is not ready. In that case the frame skips
        // both drawing and sleeping and tries again straight away.
        if (canvas != null) {
          synchronized (holder) {
            mainProc(canvas);
          }
          // The sleep happens while the canvas is still locked, so a frame takes about 100 ms plus
          // drawing time. All of the frame-count timings depend on this period.
          sleep( 100 );

        }
      } catch (Exception e) {
        // An exception in a frame is printed and the loop carries on, and finally still posts the
        // canvas.
        e.printStackTrace();
      } finally {
        if (canvas != null) {
          holder.unlockCanvasAndPost(canvas);
        }
      }
    }
    // The loop has ended: stop an explosion's vibration and free the sounds; the next start
    // builds a new thread with its own.
    if( vib != null ) {
      vib.cancel();
    }
    mp.release();
    mp2.release();
    mp3.release();
    mp4.release();
  }

  public void setThreadLoop( boolean is ) {
    synchronized ( holder ) { loopFlg = is; }
  }

  /**
   * onTouchEvent
   *
   * @param event Motion Event
   * @return boolean
   */
  public boolean onTouchEvent(MotionEvent event) {
    // Each touch goes to the current screen's method with a null canvas, so only that method's
    // touch branch runs.
    switch( scrn ) {
      case SCRN_GAME_001:
        scrnGame001( null, event );
        break;
      case SCRN_GAME_002:
        scrnGame002( null, event );
        break;
      case SCRN_GAME_003:
        scrnGame003( null, event );
        break;
      case SCRN_GAME_004:
        scrnGame004( null, event );
        break;
      default:
        break;
    }

    return true;
  }

  private void mainProc(Canvas canvas) {
    canvas.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, pBLACK);
    switch( scrn ) {
      case SCRN_GAME_001:
        scrnGame001( canvas, null );
        break;
      case SCRN_GAME_002:
        // For screens 2 and 3, a first call with both arguments null advances the timers, and a
        // second call draws the updated state. Screen 1 has no timer.
        scrnGame002( null, null );
        scrnGame002( canvas, null );
        break;
      case SCRN_GAME_003:
        scrnGame003( null, null );
        scrnGame003( canvas, null );
        break;
      case SCRN_GAME_004:
        scrnGame004( canvas, null );
        break;
      default:
        break;
    }
  }

  public void init() {
    // 設定パラメータ取得
    limit_time	= preferences.getInt( "limit_time", 10 );
  }


  /**
   * The setup screen draws the starting seconds with up and down arrows, a start button and a
   * volume slider. Touches change limit_time or the volume, or begin a round.
   */
  private void scrnGame001( Canvas canvas, MotionEvent event ) {
    String name;

    int upBtn[]			= new int[4];
    int dnBtn[]			= new int[4];
    int startBtn[]			= new int[4];
    // The button rectangles are rebuilt on every call, so drawing and hit tests always use the
    // same bounds.
    upBtn[ BTN_X ] = CENTER_X - 150;
    upBtn[ BTN_Y ] = 80;
    upBtn[ BTN_W ] = 60;
    upBtn[ BTN_H ] = 60;

    dnBtn[ BTN_X ] = CENTER_X - 150;
    dnBtn[ BTN_Y ] = 190;
    dnBtn[ BTN_W ] = 60;
    dnBtn[ BTN_H ] = 60;

    // 開始ボタン
    startBtn[ BTN_X ] = CENTER_X - 100;
    startBtn[ BTN_Y ] = 300;
    startBtn[ BTN_W ] = 200;
    startBtn[ BTN_H ] = 80;

    // 画面描画処理
    if( canvas != null ) {

      name = "爆発まで、あと";
      // Text is centred by treating each character as textSize wide, an estimate that fits
      // full-width characters.
      canvas.drawText( name, CENTER_X - ((pWHITE.getTextSize()*name.length())/2), 50, pWHITE );

      name = "秒";
      canvas.drawText( name, CENTER_X + 80, 200f, pWHITE );

      name = "";
      // Pads the number to two digits, for example 7 becomes "07". A value of 3 or less is drawn
      // in red.
      if( limit_time < 10 ) { name += "0"; }
      name += limit_time;
      Paint paint = pWHITE3;
      if( limit_time <= 3 ) {
        paint = pRED;
      }
      // The left shift is a full name.length() * 26 px, for example 52 px left of centre for two
      // digits.
      canvas.drawText( name, CENTER_X - ((pWHITE.getTextSize()*name.length())), 200, paint );
      Path path = new Path();
      path.moveTo( upBtn[ BTN_X ] + upBtn[ BTN_W ]/2 , upBtn[ BTN_Y ] );
      path.lineTo( upBtn[ BTN_X ],  upBtn[ BTN_Y ] + upBtn[ BTN_H ] );
      path.lineTo( upBtn[ BTN_X ] + upBtn[ BTN_W ],  upBtn[ BTN_Y ] + upBtn[ BTN_H ] );
      path.lineTo( upBtn[ BTN_X ] + upBtn[ BTN_W ]/2 , upBtn[ BTN_Y ] );
      canvas.drawPath( path, pBLUE );

      path = new Path();
      path.moveTo( dnBtn[ BTN_X ] + dnBtn[ BTN_W ]/2 , dnBtn[ BTN_Y ] + dnBtn[ BTN_H ] );
      path.lineTo( dnBtn[ BTN_X ],  dnBtn[ BTN_Y ] );
      path.lineTo( dnBtn[ BTN_X ] + dnBtn[ BTN_W ],  dnBtn[ BTN_Y ] );
      path.lineTo( dnBtn[ BTN_X ] + dnBtn[ BTN_W ]/2 , dnBtn[ BTN_Y ] + dnBtn[ BTN_H ] );
      canvas.drawPath( path, pBLUE );

      // 開始
      name = "スタート";
      drawBtnRect( canvas, name, pWHITE, startBtn, pBLUE );
      path = new Path();
      path.moveTo( CENTER_X - 100, 450 );
      // The filled wedge grows with volPos: at 100 its tip lies 100 px right of the start and
      // reaches 15 px above and below the axis. The white outline drawn next is the full 200 px
      // track.
      path.lineTo( CENTER_X - 100 + volPos, 450 - 3*volPos/20 );
      path.lineTo( CENTER_X - 100 + volPos, 450 + 3*volPos/20 );
      path.lineTo( CENTER_X - 100, 450 );
      canvas.drawPath( path, pYELLOW );

      path = new Path();
      path.moveTo( CENTER_X - 100, 450 );
      path.lineTo( CENTER_X + 100, 420 );
      path.lineTo( CENTER_X + 100, 480 );
      path.lineTo( CENTER_X - 100, 450 );
      canvas.drawPath( path, pWHITE2 );

    }
    else if( event != null ) {
      // タッチイベント判定
      // 音量スライダー
      if( event.getX() >= CENTER_X - 120 && event.getX() <= CENTER_X + 120 && event.getY() >= 420 && event.getY() <= 480 ) {
        if( event.getX() > CENTER_X + 100 ) {
          volPos = ((CENTER_X + 100) - (CENTER_X - 100));
        }else if( event.getX() < CENTER_X - 100 ) {
          volPos = ((CENTER_X - 100) - (CENTER_X - 100));
        }else {
          volPos = event.getX() - (CENTER_X - 100);
        }
        if( 200 >= volPos && volPos >= 0 ) {
          // For example, volMax 15 and volPos 100 give vol 7.5, which the cast below turns into
          // stream volume 7.
          vol = (volMax*volPos/200);
          am.setStreamVolume( AudioManager.STREAM_MUSIC, (int)vol, 0 );
        }

      }else if( touchBtnRect( event, upBtn, MotionEvent.ACTION_DOWN )
      ) {
        // Each tap moves limit_time by one within the range 3 to 20 and saves it straight away
        // with commit.
        if( limit_time < 20 ) {
          limit_time ++;
          // セーブ
          editor.putInt( "limit_time", limit_time );
          editor.commit();
        }
      }else if( touchBtnRect( event, dnBtn, MotionEvent.ACTION_DOWN )
      ) {
        if( limit_time > 3 ) {
          limit_time --;
          editor.putInt( "limit_time", limit_time );
          editor.commit();
        }
      }else if( touchBtnRect( event, startBtn, MotionEvent.ACTION_DOWN )
      ) {

        // Starting a round builds a fresh times list holding player 0 at limit_time, plays the
        // start sound and zeroes the frame count.
        scrn = SCRN_GAME_002;
        times = new ArrayList<Integer>();
        sel = 0;
        time = limit_time;
        times.add(time);
        mp.start();
        time_cnt = 0;

      }
    }
  }


  /**
   * The countdown screen shows the current player's seconds and number, and a touch passes the
   * bomb forward or back. With null arguments it counts frames and takes off one second every ten.
   */
  private void scrnGame002( Canvas canvas, MotionEvent event ) {
    String name;

    int nextBtn[]			= new int[4];
    int backBtn[]			= new int[4];

    // ボタン
    nextBtn[ BTN_X ] = CENTER_X - 100;
    nextBtn[ BTN_Y ] = 300;
    nextBtn[ BTN_W ] = 200;
    nextBtn[ BTN_H ] = 80;
    backBtn[ BTN_X ] = CENTER_X - 100;
    backBtn[ BTN_Y ] = 450;
    backBtn[ BTN_W ] = 200;
    backBtn[ BTN_H ] = 80;


    // 画面描画処理
    if( canvas != null ) {

      name = "爆発まで、あと";
      canvas.drawText( name, CENTER_X - ((pWHITE.getTextSize()*name.length())/2), 50, pWHITE );

      name = "秒";
      canvas.drawText( name, CENTER_X + 80, 200f, pWHITE );

      name = "";
      if( time < 10 ) { name += "0"; }
      name += time;
      Paint paint = pWHITE3;
      if( time <= 3 ) {
        paint = pRED;
      }
      canvas.drawText( name, CENTER_X - ((pWHITE.getTextSize()*name.length())), 200, paint );

      name = sel + 1 + "人目";

      canvas.drawText( name, CENTER_X - ((pWHITE.getTextSize()*name.length())/2), nextBtn[ BTN_Y ] - 20, pWHITE );

      // 次の人にまわす
      name = "次の人に渡す";
      drawBtnRect( canvas, name, pWHITE, nextBtn, pBLUE );

      // 前に戻す
      name = "前の人に戻す";
      drawBtnRect( canvas, name, pWHITE, backBtn, pBLUE );

    }else if( event != null ) {
      // タッチイベント判定
      if( touchBtnRect( event, nextBtn, MotionEvent.ACTION_DOWN )
      ) {
        // The current player's time is stored in that player's slot before moving on.
        times.set( sel, time );
        sel++;
        // Moving past the last known player adds a new one at the full limit_time. Moving to a
        // player already seen restores that player's saved time, and setting time_cnt to 5 leaves
        // about half a second before the next decrement.
        if( times.size() == sel ) {
          time = limit_time;
          times.add(time);
          time_cnt = 0;
        }else {
          time = times.get( sel );
          time_cnt = 5;
        }
        mp.start();
      }else if( touchBtnRect( event, backBtn, MotionEvent.ACTION_DOWN )
      ) {
        // Going back does nothing for the first player. A successful back resets time_cnt to 0,
        // which gives a full second before the next decrement.
        if( sel > 0 ) {
          times.set( sel, time );
          sel--;
          time = times.get( sel );
          mp2.start();
          time_cnt = 0;
        }
      }
    }else {
      if( time_cnt == 10 ) {
        time--;
        time_cnt = 0;
        // When time reaches zero, the game switches to the explosion screen, raises bombflg and
        // starts the explosion sound. The drawing call that follows in the same frame already
        // shows screen 3.
        if( time == 0 ) {
          scrn = SCRN_GAME_003;
          color = 0;
          bombflg = true;
          mp4.start();
          time_cnt = 0;
        }
      }else if( time_cnt == 1 && time <= 3 ) {
        mp3.start();
      }
      time_cnt ++;
    }
  }


  /**
   * The explosion screen flashes and vibrates until the explosion sound ends. It then shows which
   * player the bomb went off on, with a button back to setup.
   */
  private void scrnGame003( Canvas canvas, MotionEvent event ) {
    String name;

    int backBtn[]			= new int[4];
    // ボタン
    backBtn[ BTN_X ] = CENTER_X - 100;
    backBtn[ BTN_Y ] = 350;
    backBtn[ BTN_W ] = 200;
    backBtn[ BTN_H ] = 80;


    // 画面描画処理
    if( canvas != null ) {
      if( bombflg ) {
        if( color == 0 ) {
          canvas.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, pRED);
        }else if( color == 1 ) {
          canvas.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, pYELLOW);
        }

        // vibrate is called again on every drawn frame during the explosion with a single pulse of
        // up to an hour. The pulse is cancelled once bombflg clears or when run's loop ends.
        vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // 待機なしで3600000ミリ秒振動、繰り返しなし
        long[] len = { 0, 3600000 };
        VibrationEffect vibe = VibrationEffect.createWaveform( len, -1 );
        vib.vibrate( vibe );
      }else {

        name = sel + 1 + "人目で爆発！！";
        canvas.drawText( name, CENTER_X - ((pWHITE.getTextSize() * name.length()) / 2), 200, pRED2 );

        // 開始ボタンに戻る
        name = "スタートに戻る";
        drawBtnRect( canvas, name, pWHITE, backBtn, pBLUE );

        // Cancelling here and setting vib to null stops the vibration the first time this result
        // screen is drawn.
        if( vib != null ) {
          vib.cancel();
          vib = null;
        }
      }

    }else if( event != null ) {
      // タッチイベント判定
      if( !bombflg && touchBtnRect( event, backBtn, MotionEvent.ACTION_DOWN )
      ) {
        scrn = SCRN_GAME_001;
      }
    }else{
      // The colour flips every 3 frames, so each colour shows for about 0.3 s.
      time_cnt ++;
      if( time_cnt == 3 ) {
        time_cnt = 0;
        if( color == 0 ) {
          color = 1;
        }else {
          color = 0;
        }
      }
    }
  }

  private void scrnGame004( Canvas canvas, MotionEvent event ) {}
  /**
   * 乱数の取得
   *  0 ~ num - 1 の乱数を返す
   *
   * @return int
   */
  public int rand( int num ) {
    Random rand = new Random();
    return rand.nextInt(num);
  }

  /*--------------------------------
   *  ボタンの描画・タッチ判定
   --------------------------------*/

  public void drawBtnRect( Canvas canvas, String btnName, Paint textPaint, int[] btn, Paint p )
  {
    drawBtnRect( canvas, textPaint, btn, p );
    canvas.drawText( btnName,
            btn[ BTN_X ] + btn[ BTN_W ]/2 - textPaint.getTextSize()*btnName.length()/2,
            btn[ BTN_Y ] + btn[ BTN_H ]/2 + textPaint.getFontMetrics(null)/3, textPaint );
  }

  /**
   * Wraps the label when its estimated width reaches the button width, then centres the block of
   * lines both horizontally and vertically inside the button.
   */
  public void drawBtnRectAutoS( Canvas canvas, String btnName, Paint btnPaint, int[] btn, Paint p ) {
    // テキストサイズを取得
    float fontSize = btnPaint.getTextSize();
    float fontHeight = btnPaint.getFontMetrics( null );
    float len = btnName.length() * fontSize;
    ArrayList<String> texts = new ArrayList<>();

    if( btn[ BTN_W ] <= len ) {
      // １行当たりの文字数
      double maxTxtNum = (int)(btn[ BTN_W ] / fontSize);
      // 合計文字数 / 文字当たり文字数　の小数点以下を切り捨て
      // 増えるか増えないか　をdoubleで判断する
      double checkLineNumD = ( btnName.length() / maxTxtNum);
      // を実行して整数で次数を取得
      int checkLineNum = (int)( btnName.length() / maxTxtNum );

      int lineNum = checkLineNum;
      // 割ると余りが出るなら１増やす
      if (checkLineNumD != checkLineNum) {
        lineNum++;
      }


      int start = 0;
      String text;
      for( int j = 0; j < lineNum; j++ ) {
        if( j == lineNum - 1 && maxTxtNum < btnName.length() ) {
          // 最後　かつ　まだ文字が残っている場合
          text = btnName.substring( start, btnName.length() );

        }else {
          text = btnName.substring( start, (int)maxTxtNum * (j+1));
          start = (int)maxTxtNum * (j+1);
        }

        texts.add( text );

      }
      // len becomes the width of one full line, and every line is offset by that same width so
      // that the lines start together.
      len = (int)maxTxtNum * fontSize;

    }else {
      texts.add( btnName );
    }

    canvas.drawRect(
            btn[ BTN_X ],
            btn[ BTN_Y ],
            btn[ BTN_X ] + btn[ BTN_W ],
            btn[ BTN_Y ] + btn[ BTN_H ], p );
    // h is the top margin, (height - lines * lineSpacing) / 2, and each baseline sits at y + h +
    // (j + 1) * lineSpacing.
    int h = (btn[ BTN_H ] - ((int)fontHeight) * texts.size())/2;


    for( int j = 0; j < texts.size(); j++ ) {
      String text = texts.get( j );
      canvas.drawText( text,
              btn[ BTN_X ] + btn[ BTN_W ]/2 - len/2,
              btn[ BTN_Y ] + h + (j+1) * fontHeight, btnPaint );
    }
  }

  /**
   * Uses the same wrapping as drawBtnRectAutoS, but the background grows with the text instead of
   * using the button height, and the text is not centred vertically.
   */
  public void drawBtnRectAutoS2( Canvas canvas, String btnName, Paint btnPaint, int[] btn, Paint p ) {
    // テキストサイズを取得
    float fontSize = btnPaint.getTextSize();
    float fontHeight = btnPaint.getFontMetrics( null );
    float len = btnName.length() * fontSize;
    ArrayList<String> texts = new ArrayList<>();

    if( btn[ BTN_W ] <= len ) {
      // １行当たりの文字数
      double maxTxtNum = (int)(btn[ BTN_W ] / fontSize);
      // 合計文字数 / 文字当たり文字数　の小数点以下を切り捨て
      // 増えるか増えないか　をdoubleで判断する
      double checkLineNumD = ( btnName.length() / maxTxtNum);
      // を実行して整数で次数を取得
      int checkLineNum = (int)( btnName.length() / maxTxtNum );

      int lineNum = checkLineNum;
      // 割ると余りが出るなら１増やす
      if (checkLineNumD != checkLineNum) {
        lineNum++;
      }


      int start = 0;
      String text;
      for( int j = 0; j < lineNum; j++ ) {
        if( j == lineNum - 1 && maxTxtNum < btnName.length() ) {
          // 最後　かつ　まだ文字が残っている場合
          text = btnName.substring( start, btnName.length() );

        }else {
          text = btnName.substring( start, (int)maxTxtNum * (j+1));
          start = (int)maxTxtNum * (j+1);
        }

        texts.add( text );

      }
      len = (int)maxTxtNum * fontSize;

    }else {
      texts.add( btnName );
    }

    // Draws one rectangle per line, each reaching one line lower than the last. The final one
    // covers all the lines plus 5 px and is one text size wider than the button on each side.
    for( int j = 0; j < texts.size(); j++ ) {
      canvas.drawRect(
              btn[ BTN_X ] - btnPaint.getTextSize(),
              btn[ BTN_Y ],
              btn[ BTN_X ] + btn[ BTN_W ] + btnPaint.getTextSize(),
              btn[ BTN_Y ] + (j+1) * fontHeight + 5, p );
    }
    for( int j = 0; j < texts.size(); j++ ) {
      String text = texts.get( j );
      canvas.drawText( text,
              btn[ BTN_X ] + btn[ BTN_W ]/2 - len/2,
              btn[ BTN_Y ] + (j+1) * fontHeight, btnPaint );
    }
  }

  /**
   * Draws a one-line label whose background is sized to the text: the estimated width plus one
   * text size on each side, and one line of spacing tall. The button's width and height are not
   * used.
   */
  public void drawBtnRectAutoR( Canvas canvas, String btnName, Paint btnPaint, int[] btn, Paint p ) {
    // テキストサイズを取得
    float fontSize = btnPaint.getTextSize();
    float fontHeight = btnPaint.getFontMetrics( null );
    float len = btnName.length() * fontSize;

    canvas.drawRect(
            btn[ BTN_X ] - btnPaint.getTextSize(),
            btn[ BTN_Y ],
            btn[ BTN_X ] + len + btnPaint.getTextSize(),
            btn[ BTN_Y ] + fontHeight, p );
    // The two x terms cancel, so the text starts at the button's left edge.
    canvas.drawText( btnName,
            btn[ BTN_X ] + len/2 - btnName.length()*fontSize/2,
            btn[ BTN_Y ] + fontHeight/2 + btnPaint.getFontMetrics( null )/3,
            btnPaint );
  }

  /**
   * Widens the rectangle by the paint's text size on both sides. For example, a 200 px button at
   * size 26 becomes 252 px wide.
   */
  public void drawBtnRect( Canvas canvas, Paint p, int[] btn, Paint bgp )
  {
    canvas.drawRect(
            btn[ BTN_X ] - p.getTextSize(),
            btn[ BTN_Y ],
            btn[ BTN_X ] + btn[ BTN_W ] + p.getTextSize(),
            btn[ BTN_Y ] + btn[ BTN_H ], bgp );
  }

  public void drawBtnRect( Canvas canvas, int[] btn, Paint bp )
  {
    canvas.drawRect(
            btn[ BTN_X ],
            btn[ BTN_Y ],
            btn[ BTN_X ] + btn[ BTN_W ],
            btn[ BTN_Y ] + btn[ BTN_H ], bp );
  }

  /**
   * The touch must have exactly the given action and must fall strictly inside the rectangle, so a
   * point on an edge misses. The screens pass only ACTION_DOWN, so moves and lifts never trigger a
   * button.
   */
  public boolean touchBtnRect( MotionEvent event, int[] btn, int event_action )
  {
    return ( event.getAction() == event_action
            && event.getX() > btn[ BTN_X ]
            && event.getX() < btn[ BTN_X ] + btn[ BTN_W ]
            && event.getY() > btn[ BTN_Y ]
            && event.getY() < btn[ BTN_Y ] + btn[ BTN_H ] );
  }

  public void onResume() {
    am	= (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    // Remembers the current music volume for onPause to restore, then applies the saved game
    // volume, or half the maximum when nothing has been saved.
    musicVolume  = am.getStreamVolume(AudioManager.STREAM_MUSIC);
    volMax = am.getStreamMaxVolume( AudioManager.STREAM_MUSIC );

    vol = preferences.getFloat( "vol", -1 );
    if( vol == -1) {
      vol = (volMax/2);
      volPos = 100;
    }
    am.setStreamVolume( AudioManager.STREAM_MUSIC, (int)vol, 0 );
    // Puts the slider knob where the volume sits, for example vol 7.5 of 15 gives 100.
    volPos = vol * 200 / volMax;

    am	= (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    // Sets the ringer to vibrate whenever the game is resumed; onPause puts back the mode found
    // here. Do not disturb can refuse the change, and the ringer then stays as it is.
    ringerMode = am.getRingerMode();
    try {
      am.setRingerMode( AudioManager.RINGER_MODE_VIBRATE );
    } catch (SecurityException e) {
      e.printStackTrace();
    }
  }

  /**
   * 一時停止時に音量を元に戻す
   */
  public void onPause() {
    // Restores the music volume found in onResume and saves the game volume for the next resume.
    am.setStreamVolume( AudioManager.STREAM_MUSIC, musicVolume, 0 );
    editor.putFloat( "vol", vol );
    editor.commit();
    try {
      am.setRingerMode( ringerMode );
    } catch (SecurityException e) {
      e.printStackTrace();
    }

  }

  // 画像描画、画像を指定の位置・サイズに合わせて描画する
  public void dspImg( Canvas canvas, Bitmap bMap, int x, int y, int w, int h ) {
    int mW = bMap.getWidth();
    int mH = bMap.getHeight();

    canvas.drawBitmap( bMap, new Rect( 0, 0, mW, mH ), new Rect( x, y, x + w, y + h ), null );
  }

  public void setMainView( MainView v ) {
    mainview = v;
  }
}
