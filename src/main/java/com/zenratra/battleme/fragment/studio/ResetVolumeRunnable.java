/*
 * Posted 500 ms after the engine is released at the end of an engine-recorded take, it finishes
 * voice 2 with a peak of 0.
 */
package com.zenratra.battleme.fragment.studio;

public class ResetVolumeRunnable implements Runnable {
    public final RecordingListener listener;

    public ResetVolumeRunnable(RecordingListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.onVoiceRecordingFinished(0.0);
    }
}
