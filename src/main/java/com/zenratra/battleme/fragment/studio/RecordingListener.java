/*
 * Listens to the engine while it records a second take itself. Once the players are prepared, it
 * applies effects and volumes and starts recording one second later. When recording stops, it
 * allows up to two seconds for the finished event, then releases the engine and, after 500 ms,
 * hands the take to MixingFragment.
 */
package com.zenratra.battleme.fragment.studio;

import com.zenratra.battleme.R;

import java.io.File;

import com.quanolin.superpowered.AudioEngine;
import com.quanolin.superpowered.AudioPlayerListener;
import unnamed.TextUtils2;
import unnamed.ToastHelper;

public class RecordingListener extends AudioPlayerListener {
    public final MixingFragment fragment;
    public final File tmpFile;
    public final File d2File;

    public RecordingListener(MixingFragment fragment, File tmpFile, File d2File) {
        this.fragment = fragment;
        this.tmpFile = tmpFile;
        this.d2File = d2File;
    }

    @Override
    public void onPlayersPrepared() {
        super.onPlayersPrepared();

        fragment.applyVoiceEffects();
        fragment.applyVolumes();
        fragment.uiHandler.postDelayed(new PlaybackStartRunnable(this), 1000);
    }

    @Override
    public void onError(int errorCode, final String reason) {
        super.onError(errorCode, reason);

        fragment.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showText(TextUtils2.getString2(R.string.error_audio_processing) + "\n" + reason);
            }
        });
    }

    @Override
    public void onRecordJustStop() {
        super.onRecordJustStop();

        fragment.recordHandler.removeCallbacksAndMessages(null);
        // The delayed RecordFinishedRunnable is a fallback; if the engine reports the finish
        // first, onRecordFinished clears recordHandler and the fallback never runs.
        fragment.recordHandler.postDelayed(new RecordFinishedRunnable(this), 2000);
    }

    @Override
    public void onRecordFinished() {
        super.onRecordFinished();

        fragment.recordHandler.removeCallbacksAndMessages(null);
        AudioEngine.getInstance().release();

        fragment.uiHandler.postDelayed(new ResetVolumeRunnable(this), 500);
    }
}
