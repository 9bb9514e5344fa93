/*
 * Drives MainActivity under Robolectric and checks the game by what it draws, saves and plays.
 * Touches are sent to the MainView at screen coordinates measured from the centre column cx. State
 * is read by reflection from the fields of the view's drawing thread. Frames come from
 * ShadowDisplaySurface, and each wait blocks until the drawing thread posts more frames.
 */
package jp.eldeza.apli.yamanotelinegamebomb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** The game's jobs, each through MainActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Rebuilt for each test in setUp and torn down in tearDown, so no test sees another's
     * activity.
     */
    private ActivityController<MainActivity> app;
    /**
     * The game's drawing view, the first child of the activity's content layout; it receives the
     * touches and owns the thread whose fields are read.
     */
    private MainView view;
    /**
     * The same preferences file the game saves limit_time and vol into, used here to seed and to
     * check them.
     */
    private SharedPreferences prefs;
    private AudioManager audio;
    /**
     * Half the display width in pixels; the touch and pixel positions below are offsets from it.
     */
    private int cx;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Must run before the activity is built, or MediaPlayer.create gives null for the game's
        // sounds.
        SoundLengths.install(context);
        prefs = context.getSharedPreferences("fastestbuzzerbutton", Context.MODE_PRIVATE);
        // A countdown of 3 s keeps rounds quick
        prefs.edit().putInt("limit_time", 3).commit();
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Music volume starts at 1, so pausing can be shown to put this value back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        app = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        ViewGroup layout = (ViewGroup) ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
        view = (MainView) layout.getChildAt(0);
        cx = view.getResources().getDisplayMetrics().widthPixels / 2;
        // Waits for the first posted frame, so the drawing thread is running before any test
        // touches or reads it.
        ShadowDisplaySurface.awaitFrames(1);
    }

    @After
    public void tearDown() {
        app.pause().stop().destroy();
    }

    @Test
    public void launchDrawsScreen1() throws Exception {
        Bitmap frame = ShadowDisplaySurface.awaitFrames(1);
        assertEquals(Color.BLUE, frame.getPixel(cx - 120, 110));  // up arrow
        assertEquals(Color.BLUE, frame.getPixel(cx - 120, 200));  // down arrow
        assertEquals(Color.BLUE, frame.getPixel(cx - 110, 310));  // スタート
        assertEquals(Color.YELLOW, frame.getPixel(cx - 60, 450)); // volume triangle
        assertEquals(Color.WHITE, frame.getPixel(cx + 100, 450)); // its outline
        int flags = app.get().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void arrowsChangeAndSaveTheCountdown() throws Exception {
        // Up arrow: 3 becomes 4, and the new value is saved at once.
        touch(cx - 120, 110);
        assertEquals(4, game("limit_time"));
        assertEquals(4, prefs.getInt("limit_time", 0));
        // Down arrow, tapped twice from 4: the first tap gives 3 and the second stops at the lower
        // bound 3.
        touch(cx - 120, 220);
        touch(cx - 120, 220);
        assertEquals(3, game("limit_time"));
        touch(cx - 120, 110);
        // Restarting the activity reloads the saved 4, so the value outlives a pause and stop.
        app.pause().stop().start().resume();
        ShadowDisplaySurface.awaitFrames(1);
        assertEquals(4, game("limit_time"));
    }

    @Test
    public void arrowsStopAtTheBoundsAndSaveNothing() {
        // With the key removed, any write at a bound would show up as the key reappearing.
        prefs.edit().remove("limit_time").commit();
        touch(cx - 120, 220);
        assertEquals(3, game("limit_time"));
        assertFalse(prefs.contains("limit_time"));
        // 3 plus 17 taps on the up arrow reaches the upper bound 20.
        for (int i = 0; i < 17; i++) {
            touch(cx - 120, 110);
        }
        assertEquals(20, game("limit_time"));
        prefs.edit().remove("limit_time").commit();
        touch(cx - 120, 110);
        assertEquals(20, game("limit_time"));
        assertFalse(prefs.contains("limit_time"));
    }

    @Test
    public void touchesOnAnEdgeOrReleasesDoNothing() {
        // An x of cx - 150 misses the arrow, and y 140 falls between the two arrows.
        touch(cx - 150, 110);
        touch(cx - 120, 140);
        // Releases are ignored even over the up arrow and the start button; only ACTION_DOWN acts.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx - 120, 110, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx, 340, 0));
        assertEquals(3, game("limit_time"));
        assertEquals(1, game("scrn"));
    }

    @Test
    public void sliderSetsVolumeAndPauseRestoresIt() {
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // On launch the game sets music to half its maximum and the ringer to vibrate.
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // The right end of the slider sets the maximum volume.
        touch(cx + 110, 450);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        app.pause();
        // Pausing puts back the volume found at launch (1), saves the game's volume as "vol" and
        // sets the ringer back to normal.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(max, prefs.getFloat("vol", -1), 0);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        app.resume();
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void roundCountsDownAndMovesBetweenPlayers() throws Exception {
        // The start button opens the round screen (scrn 2) for player 0 with the full 3 s
        // countdown.
        touch(cx, 340);
        assertEquals(2, game("scrn"));
        assertEquals(0, game("sel"));
        assertEquals(3, game("time"));
        assertTrue(sound("mp").isPlaying());
        // Fourteen frames are enough for the countdown to drop from 3 to 2.
        ShadowDisplaySurface.awaitFrames(14);
        assertTrue(sound("mp3").isPlaying());
        assertEquals(2, game("time"));
        // Handing on gives player 1 a fresh 3 s; passing back at y 490 restores player 0's
        // remaining 2 s.
        touch(cx, 340);
        assertEquals(1, game("sel"));
        assertEquals(3, game("time"));
        touch(cx, 490);
        assertEquals(0, game("sel"));
        assertEquals(2, game("time"));
        assertTrue(sound("mp2").isPlaying());
    }

    @Test
    public void passingBackStopsAtPlayer1AndHandingOnResumes() throws Exception {
        touch(cx, 340);
        // Passing back from player 0 does nothing and plays no sound.
        touch(cx, 490);
        assertEquals(0, game("sel"));
        assertFalse(sound("mp2").isPlaying());
        touch(cx, 340);
        ShadowDisplaySurface.awaitFrames(14);
        assertEquals(2, game("time"));
        // After player 1 has run down to 2, passing back gives player 0 the 3 s it had, and
        // handing on again gives player 1 its 2 s; each player keeps its own time.
        touch(cx, 490);
        assertEquals(3, game("time"));
        touch(cx, 340);
        assertEquals(1, game("sel"));
        assertEquals(2, game("time"));
    }

    @Test
    public void explosionFlashesVibratesThenShowsResult() throws Exception {
        touch(cx, 340);
        // Player 1 is left to run out of time, which brings the explosion screen (scrn 3).
        touch(cx, 340);
        awaitExplosion();
        Set<Integer> colours = new HashSet<>();
        // Over eight frames the pixel at y 600 shows only red and yellow, the flashing.
        for (int i = 0; i < 8; i++) {
            colours.add(ShadowDisplaySurface.awaitFrames(1).getPixel(cx, 600));
        }
        assertEquals(Set.of(Color.RED, Color.YELLOW), colours);
        Vibrator vibrator = app.get().getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The return button is ignored while the explosion sounds
        touch(cx, 390);
        assertEquals(3, game("scrn"));

        // Moves the main looper's clock on 400 ms, after which the result screen is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The first frame may have begun before the change, so the one after it is checked.
        ShadowDisplaySurface.awaitFrames(1);
        Bitmap result = ShadowDisplaySurface.awaitFrames(1);
        assertEquals(Color.BLACK, result.getPixel(cx, 600));
        assertEquals(Color.BLUE, result.getPixel(cx - 110, 360));
        // The result names the player whose time ran out, player 1.
        assertEquals(1, game("sel"));
        assertFalse(shadowOf(vibrator).isVibrating());
        touch(cx, 390);
        // The return button leads back to the first screen, shown by its yellow volume triangle.
        assertEquals(Color.YELLOW, ShadowDisplaySurface.awaitFrames(2).getPixel(cx - 60, 450));
    }

    @Test
    public void menuLoadsPagesInTheWebView() {
        MainActivity activity = app.get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("プライバシーポリシー", menu.getItem(0).getTitle());
        activity.onOptionsItemSelected(menu.getItem(0));
        WebView web = activity.findViewById(R.id.webview);
        // The first item loads its page with JavaScript off.
        assertEquals("https://www.example-apps.example/android_appli/ex/privacy_policy.html",
                shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getJavaScriptEnabled());
        assertEquals("Example Home Page", menu.getItem(1).getTitle());
        activity.onOptionsItemSelected(menu.getItem(1));
        // The WebView is looked up again after each selection rather than reused.
        web = activity.findViewById(R.id.webview);
        assertEquals("https://www.example-apps.example/home/", shadowOf(web).getLastLoadedUrl());
        // The second item loads its page with JavaScript on.
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void stopEndsTheThreadAndStartDrawsAgain() throws Exception {
        Thread first = (Thread) field(view, "thread");
        touch(cx, 340);
        // Player 0 is never handed on, so the 3 s countdown runs out into the explosion.
        awaitExplosion();
        ShadowDisplaySurface.awaitFrames(2);
        Vibrator vibrator = app.get().getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Stopping during the explosion ends the vibration with the loop
        app.pause().stop();
        assertFalse(first.isAlive());
        assertFalse(shadowOf(vibrator).isVibrating());
        app.start().resume();
        // Starting again creates a new drawing thread, which draws the first screen.
        assertNotSame(first, field(view, "thread"));
        assertEquals(Color.BLUE, ShadowDisplaySurface.awaitFrames(2).getPixel(cx - 110, 310));
    }

    private void touch(float x, float y) {
        // Only a press is sent, with zero down and event times; no release follows.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private void awaitExplosion() throws Exception {
        // Polls at most 60 frames and does not fail on its own; later asserts on scrn 3 catch a
        // round that never exploded.
        for (int i = 0; i < 60 && game("scrn") != 3; i++) {
            ShadowDisplaySurface.awaitFrames(1);
        }
    }

    private int game(String name) {
        // Reads the named Integer field of the view's current drawing thread, so after a restart
        // it reads the new thread.
        return (Integer) field(field(view, "thread"), name);
    }

    private MediaPlayer sound(String name) {
        return (MediaPlayer) field(field(view, "thread"), name);
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField finds only fields declared on the owner's own class, not inherited
            // ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an assertion rather than as an error.
            throw new AssertionError(e);
        }
    }
}
