/*
 * Posted one second after the engine reports its players prepared in recording mode. It starts
 * engine recording into the listener's two files, restarts the fragment's 50 ms progress loop and
 * turns on the visualizer animation.
 */
package com.zenratra.battleme.fragment.studio;

import com.quanolin.superpowered.AudioEngine;

public class PlaybackStartRunnable implements Runnable {

    public final RecordingListener listener;

    public PlaybackStartRunnable(RecordingListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AudioEngine.getInstance().startRecording(listener.tmpFile, listener.d2File);

        listener.fragment.playbackHandler.removeCallbacksAndMessages(null);
        listener.fragment.playbackHandler.postDelayed(listener.fragment.progressUpdater, 50);
        listener.fragment.setAnimating(true);
    }
}
