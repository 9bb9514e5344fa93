/*
 * Launches the game as a test and writes its third posted frame as a PNG to target/screen.png, so
 * the screen can be looked at without a device.
 */
package jp.eldeza.apli.yamanotelinegamebomb;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game under Robolectric, its host here, and saves what it draws to target/screen.png:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sound lengths must be installed before create, or the game's MediaPlayer.create calls
        // give null.
        SoundLengths.install(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> app =
                Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        // Waiting three frames lets the drawing thread settle before the frame is saved.
        Bitmap frame = ShadowDisplaySurface.awaitFrames(3);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.pause().stop().destroy();
    }
}
