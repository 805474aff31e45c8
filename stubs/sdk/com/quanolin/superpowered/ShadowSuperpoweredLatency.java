// Stand-in for the native side (the JNI library libSuperpoweredLatency, part of the Superpowered SDK, not served) of the
// app's SuperpoweredLatency, a device latency measurer: Robolectric, the host, runs these methods in place of its
// native ones (see ShadowSuperpoweredOfflineProcessor). There is no speaker-to-microphone path here, so a test steps
// through its states, one a second, and ends (state 6) having measured nothing (latency 0).
package com.quanolin.superpowered;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SuperpoweredLatency.class, isInAndroidSdk = false)
public class ShadowSuperpoweredLatency {
    private long sampleRate;
    private long bufferSize;
    private long startedAt = -1;

    @Implementation
    protected void SuperpoweredLatency(long sampleRate, long bufferSize, int numOfSignals) {
        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
    }

    @Implementation
    protected int getSamplerate() {
        return (int) sampleRate;
    }

    @Implementation
    protected int getBuffersize() {
        return (int) bufferSize;
    }

    @Implementation
    protected boolean getAAudio() {
        return false;
    }

    @Implementation
    protected int getLatencyMs() {
        return 0;
    }

    @Implementation
    protected int getState() {
        return startedAt < 0 ? 0 : (int) Math.min(6, 1 + (SystemClock.uptimeMillis() - startedAt) / 1000);
    }

    @Implementation
    protected boolean isRunning() {
        return startedAt >= 0 && getState() < 6;
    }

    @Implementation
    protected void startMeasurer(boolean dummy) {
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void toggleMeasurer(boolean dummy) {
        if (startedAt < 0) startMeasurer(dummy);
        else stopMeasurer(dummy);
    }

    @Implementation
    protected void stopMeasurer(boolean dummy) {
        startedAt = -1;
    }

    @Implementation
    protected void releaseNative() {
        startedAt = -1;
    }
}
