// Stand-in for the device's media framework behind android.media.MediaMetadataRetriever, which the studio asks for
// the length of its audio files (Robolectric, the host, knows no file's metadata): Robolectric runs these methods in
// place of the framework's (robolectric.properties names this shadow). The duration comes from Debian's ffprobe;
// other keys are unknown (null), as for a file the framework cannot read.
package com.quanolin.superpowered;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.InputStream;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {
    private String path;

    @Implementation
    protected void setDataSource(String path) {
        if (!new File(path).isFile()) throw new IllegalArgumentException("cannot read " + path);
        this.path = path;
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        if (keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION || path == null) return null;
        try {
            Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path)
                    .redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
            StringBuilder seconds = new StringBuilder();
            try (InputStream in = ffprobe.getInputStream()) {
                for (int c = in.read(); c != -1; c = in.read()) seconds.append((char) c);
            }
            return ffprobe.waitFor() == 0 ? String.valueOf(Math.round(Double.parseDouble(seconds.toString().trim()) * 1000)) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected void release() {
    }
}
