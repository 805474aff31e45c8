/*
 * Posted two seconds after the engine reports that recording just stopped, it completes the take
 * through the listener's onRecordFinished.
 */
package com.zenratra.battleme.fragment.studio;

public class RecordFinishedRunnable implements Runnable {
    public final RecordingListener listener;

    public RecordFinishedRunnable(RecordingListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onRecordFinished();
    }
}
