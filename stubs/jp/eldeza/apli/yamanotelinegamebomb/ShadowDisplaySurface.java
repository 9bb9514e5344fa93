// Stand-in for the device's display surface under Robolectric, whose SurfaceView holder gives no
// canvas. Each lockCanvas hands out a canvas over a bitmap of the display's size; the posted bitmap
// is kept as the last frame and counted, so a caller can wait for the next frames.
package jp.eldeza.apli.yamanotelinegamebomb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {

    private static Holder last = null;

    @RealObject
    private SurfaceView view;
    private Holder holder = null;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        if (holder == null) {
            Display display = ((WindowManager) view.getContext()
                    .getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
            holder = new Holder(display.getWidth(), display.getHeight());
            last = holder;
        }
        return holder;
    }

    /** Waits up to ten seconds for n more frames of the newest surface and returns the last one. */
    public static Bitmap awaitFrames(int n) throws InterruptedException {
        return last.await(n);
    }

    static class Holder extends FakeSurfaceHolder {
        private final int width;
        private final int height;
        private Bitmap drawing = null;
        private Bitmap frame = null;
        private int frames = 0;

        Holder(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * This always gives a fresh bitmap and never null, whereas a real SurfaceHolder gives null
         * while its surface is not valid.
         */
        @Override
        public Canvas lockCanvas() {
            drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            frame = drawing;
            frames++;
            notifyAll();
        }

        synchronized Bitmap await(int n) throws InterruptedException {
            int until = frames + n;
            long end = System.currentTimeMillis() + 10000;
            while (frames < until) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new IllegalStateException("no frame drawn for " + n + " frames");
                }
                wait(left);
            }
            return frame;
        }
    }
}
