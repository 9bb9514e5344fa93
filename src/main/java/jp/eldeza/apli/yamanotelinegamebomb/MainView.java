/*
 * Wraps a drawing surface whose touch events go to a MainThread that this view creates, starts and
 * stops. startThread builds the thread from the surface holder, the activity and a new Handler,
 * and stopThread ends its loop and waits for it to finish.
 */
package jp.eldeza.apli.yamanotelinegamebomb;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private MainThread thread;
    private Activity context;

    public MainView(Activity context){
        super(context);
        this.context = context;

        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Relies on startThread having run first, since thread starts out unset.
        return thread.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public MainThread startThread(){
        // A Java thread can start only once, so a terminated one is replaced with a new instance,
        // while a live one is returned as it is.
        if(thread == null || thread.getState() == Thread.State.TERMINATED) {
            // The no-argument Handler binds to the looper of whichever thread calls startThread.
            thread = new MainThread(holder, context, new Handler());
            thread.setMainView(this);
            thread.start();
        }
        return thread;
    }

    public void stopThread(){
        try {
            // The loop flag is cleared before join so the thread's loop can end and join can
            // return.
            thread.setThreadLoop(false);
            thread.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
    }


}
