// Stand-in for the native side (the JNI library libSuperpoweredOfflineProcessor, part of the Superpowered SDK, not
// served) of the app's SuperpoweredOfflineProcessor: Robolectric, the host, runs these methods in place of its native
// ones (robolectric.properties instruments com.quanolin.superpowered.Superpowered* and names this shadow; the
// library load is then a no-op). Effects pass the audio through: the output is a copy of the input.
package com.quanolin.superpowered;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Implements(value = SuperpoweredOfflineProcessor.class, isInAndroidSdk = false)
public class ShadowSuperpoweredOfflineProcessor {
    @Implementation
    protected void SuperpoweredOfflineProcessor() {
    }

    @Implementation
    protected void addEffectNative(int effect, boolean enabled, double start, double length, float[] parameter, float[] data) {
    }

    @Implementation
    protected boolean applyEffectNative(String inputPath, String outputPath) {
        try (InputStream in = new FileInputStream(inputPath); OutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[65536];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) out.write(buffer, 0, read);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected void release() {
    }
}
