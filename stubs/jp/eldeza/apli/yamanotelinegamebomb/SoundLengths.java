// Stand-in for the device's media decoder under Robolectric: MediaPlayer.create gives null unless
// Robolectric knows each sound's media info. This gives each raw sound its real length, read from
// its WAV header and data size.
package jp.eldeza.apli.yamanotelinegamebomb;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

public final class SoundLengths {

    private SoundLengths() {}

    /** Installs the lengths of every R.raw sound; Robolectric drops them after each test. */
    public static void install(Context context) throws Exception {
        Map<DataSource, MediaInfo> infos = new HashMap<>();
        for (Field field : R.raw.class.getFields()) {
            int id = field.getInt(null);
            // The source MediaPlayer.create(context, id) opens under Robolectric
            String uri = "android.resource://" + context.getPackageName() + "/" + id;
            try (InputStream in = context.getResources().openRawResource(id)) {
                infos.put(DataSource.toDataSource(uri), new MediaInfo(wavMillis(in), 0));
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider(infos::get);
    }

    /** Length in ms of a WAV: its data chunk's size over the byte rate in its fmt chunk. */
    static int wavMillis(InputStream wav) throws IOException {
        DataInputStream in = new DataInputStream(wav);
        in.skipBytes(12);
        long byteRate = 0;
        byte[] id = new byte[4];
        while (true) {
            in.readFully(id);
            long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            String name = new String(id, "US-ASCII");
            if (name.equals("data") && byteRate > 0) {
                return (int) (size * 1000 / byteRate);
            }
            long skip = size + (size & 1);
            if (name.equals("fmt ")) {
                // format, channels and sample rate come before the byte rate
                in.skipBytes(8);
                byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                skip -= 12;
            }
            in.skipNBytes(skip);
        }
    }
}
