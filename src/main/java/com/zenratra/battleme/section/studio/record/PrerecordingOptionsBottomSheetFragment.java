/*
 * Lets the user choose recording settings for the audio engine (input preset, extra I/O buffer,
 * stereo, buffer-size factor, mixing bitrate) and try them by recording a short sample and playing
 * it back. The record and play buttons stop AudioEngine, show the progress overlay, and after a
 * 500 ms delay reinitialise the engine with a PrerecordingCallback, which starts recording or
 * playback once the players are prepared. Settings are written to AudioConfig on each record start
 * and on pause. presetChanged accumulates whether any of them differed, and onDestroyView reports
 * that to a parent MixingFragment and to the current recording.
 */
package com.zenratra.battleme.section.studio.record;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenratra.battleme.R;
import com.zenratra.battleme.fragment.studio.MixingFragment;
import com.zenratra.battleme.v2.base.dialog.BillingBottomDialogFragment;

import java.io.File;

import unnamed.AppInfo2;
import unnamed.AnalyticsTracker;
import unnamed.AudioConfig;
import com.quanolin.superpowered.AudioEngine;
import com.quanolin.superpowered.AudioPlayerListener;
import androidx.fragment.app.FragmentManager;
import unnamed.Logger;
import androidx.fragment.app.FragmentTransaction;
import unnamed.PermissionHelper;
import unnamed.PrerecordingOptionsBinding;
import unnamed.TextUtils2;
import unnamed.ToastHelper;
import unnamed.VoiceRecordingStore;

public class PrerecordingOptionsBottomSheetFragment extends BillingBottomDialogFragment {

    /**
     * Inflated in onCreateView and used by all view updates, including those run later from
     * handler posts and engine callbacks.
     */
    public PrerecordingOptionsBinding binding;

    /**
     * Created in onCreate, before any click or engine callback can use it. It carries the 500 ms
     * engine start delays and the five-second auto-stop, and clearing it in onPause or when
     * recording is stopped cancels whichever of these are still pending.
     */
    public Handler handler;
    /**
     * Sticky flag: savePresetSettings only ever ORs into it, so once any setting has differed from
     * the stored value it stays true until onDestroyView reads it.
     */
    public boolean presetChanged;
    /**
     * Set by the play or record buttons. Only then does saving push settings into AudioEngine,
     * and only then does pausing stop the engine.
     */
    public boolean audioUsed;

    public static BillingBottomDialogFragment newInstance() {
        return new PrerecordingOptionsBottomSheetFragment();
    }

    @Override
    public void showTextInCenter(String... strings) {
        if (isAdded()) {
            binding.progressOverlay.progressContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies each control into AudioConfig, comparing with the stored value first so that
     * presetChanged records any difference. For example, ticking the extra-buffer box while
     * AudioConfig holds 1 gives newNumBuffers 2, sets presetChanged and stores 2. The engine
     * itself is updated only if the user has played or recorded here.
     */
    public final void savePresetSettings() {
        int newLatency = getSelectedPreset();
        presetChanged |= newLatency != AudioConfig.getSuperpoweredPresetId();
        AudioConfig.setSuperpoweredPresetId(newLatency);

        int newNumBuffers = binding.checkboxExtraBuffer.isChecked() ? 2 : 1;
        presetChanged |= newNumBuffers != AudioConfig.getSuperpoweredNumBuffersIo();
        AudioConfig.setSuperpoweredNumBuffersIo(newNumBuffers);

        boolean stereoEnabled = binding.switchStereo.isChecked();
        presetChanged |= stereoEnabled != AudioConfig.isStereoEnabled();
        AudioConfig.setSuperpoweredStereo(stereoEnabled);

        // The primary session radio maps to buffer-size factor 1 and any other choice to 3;
        // initViews maps a stored 1 back to primary and every other value to secondary.
        int sessionId = binding.radioSessionPrimary.isChecked() ? 1 : 3;
        presetChanged |= sessionId != AudioConfig.getSuperpoweredBufferSizeFactor();
        AudioConfig.setSuperpoweredBufferSizeFactor(sessionId);

        // Recorder and player get the new preset and buffer count along with the two values from
        // getRecordingParamsFor(true); the buffer-size factor is only stored here, not passed to
        // these calls.
        if (audioUsed) {
            final Pair<Integer, Integer> audioTypes = AudioConfig.getRecordingParamsFor(true);
            AudioEngine.getInstance().updateRecorderSettings(audioTypes.first, audioTypes.second, newLatency, newNumBuffers);
            AudioEngine.getInstance().updatePlayerSettings(audioTypes.first, audioTypes.second, newLatency, newNumBuffers);
        }
    }

    /**
     * Maps the preset radios to ids: generic 1, camcorder 2, communication 3, and 0 when none of
     * those three is checked. initViews and the analytics labels in onPause use the same mapping.
     */
    public final int getSelectedPreset() {
        return binding.radioPresetGeneric.isChecked() ? 1 : binding.radioPresetCamcorder.isChecked() ? 2 : binding.radioPresetCommunication.isChecked() ? 3 : 0;
    }

    /**
     * Puts the stored AudioConfig values into the controls and wires the buttons. Unknown stored
     * values fall back: a preset id other than 1–3 selects default, any buffer count other than 1
     * ticks the extra-buffer box, any bitrate other than 128 selects 160, and any buffer-size
     * factor other than 1 selects secondary.
     */
    public final void initViews() {
        int latency = AudioConfig.getSuperpoweredPresetId();
        if (latency == 1) {
            binding.radioPresetGeneric.setChecked(true);
        } else if (latency == 2) {
            binding.radioPresetCamcorder.setChecked(true);
        } else if (latency == 3) {
            binding.radioPresetCommunication.setChecked(true);
        } else {
            binding.radioPresetDefault.setChecked(true);
        }
        int numBuffers = AudioConfig.getSuperpoweredNumBuffersIo();
        binding.checkboxExtraBuffer.setChecked(numBuffers != 1);

        binding.buttonRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordClick();
            }
        });
        binding.buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClick();
            }
        });

        binding.switchStereo.setChecked(AudioConfig.isStereoEnabled());

        binding.buttonMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the extra options in place of the button that opened them.
                binding.layoutMoreOptionsButton.setVisibility(View.GONE);
                binding.layoutMoreOptions.setVisibility(View.VISIBLE);
            }
        });

        int bitrate = AudioConfig.getMixingBitrate();
        if (bitrate == 128) {
            binding.radioBitrate128.setChecked(true);
        } else {
            binding.radioBitrate160.setChecked(true);
        }

        int session = AudioConfig.getSuperpoweredBufferSizeFactor();
        if (session == 1) {
            binding.radioSessionPrimary.setChecked(true);
        } else {
            binding.radioSessionSecondary.setChecked(true);
        }
    }

    /**
     * Toggles playback of the recorded sample. If the engine is prepared and playing, it is
     * paused. Otherwise the engine is stopped and, after 500 ms, reinitialised for playback with a
     * listener that starts playing once the players are prepared.
     */
    public final void onPlayClick() {
        audioUsed = true;
        if (AudioEngine.getInstance().isPrepared() && AudioEngine.getInstance().isPlaying()) {
            AudioEngine.getInstance().setPlaying(false);
            binding.buttonPlay.setText(R.string.play);
        } else {
            AudioEngine.getInstance().stop();
            // Shows the progress overlay; closeHostActivity inside the delayed block hides it
            // again.
            showTextInCenter();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeHostActivity();
                    final Pair<Integer, Integer> audioSource = AudioConfig.getRecordingParamsFor(true);
                    AudioEngine.getInstance().setListener(new PrerecordingCallback(false));
                    // Reads the stored settings, not the controls, because this path does not call
                    // savePresetSettings first.
                    AudioEngine.getInstance().init(audioSource.first, audioSource.second, AudioConfig.getSuperpoweredPresetId(), AudioConfig.getSuperpoweredNumBuffersIo(), AudioConfig.getSuperpoweredBufferSizeFactor(), 1, false, true, -1);
                    File output = new File(AppInfo2.sampleWavPath);
                    // Loads the wav at AppInfo2.sampleWavPath. The play button then shows pause,
                    // while the record controls return to their idle state.
                    AudioEngine.getInstance().loadFile(output);
                    binding.buttonPlay.setVisibility(View.VISIBLE);
                    binding.buttonPlay.setText(R.string.pause);
                    binding.buttonRecord.setText(R.string.record);
                    binding.buttonRecord.setVisibility(View.VISIBLE);
                    binding.viewRecordingLabel.setVisibility(View.GONE);
                    binding.viewRecordingProgress.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    /**
     * Starts a test recording or stops one in progress, and makes no change when
     * requestRecordAudioPermission returns false.
     */
    public final void onRecordClick() {
        if (!PermissionHelper.INSTANCE.requestRecordAudioPermission(null, this)) {
            return;
        }

        audioUsed = true;
        Logger.log("preset: start recording");
        if (AudioEngine.getInstance().isPrepared() && AudioEngine.getInstance().isRecording()) {
            // Clearing the handler also cancels the pending five-second auto-stop, so
            // stopRecording is not called a second time later.
            handler.removeCallbacksAndMessages(null);
            AudioEngine.getInstance().stopRecording();
        } else {
            AudioEngine.getInstance().stop();

            // Saving before init makes the new engine use the settings currently shown on the
            // sheet.
            savePresetSettings();

            AudioEngine.getInstance().setListener(new PrerecordingCallback(true));
            showTextInCenter();

            // The audio source pair is read now and captured by the runnable, while the preset,
            // buffer count and factor are read from AudioConfig when it runs 500 ms later.
            final Pair<Integer, Integer> audioSource = AudioConfig.getRecordingParamsFor(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AudioEngine.getInstance().init(audioSource.first, audioSource.second, AudioConfig.getSuperpoweredPresetId(), AudioConfig.getSuperpoweredNumBuffersIo(), AudioConfig.getSuperpoweredBufferSizeFactor(), 0, true, false, -1);
                }
            }, 500);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = PrerecordingOptionsBinding.inflate(inflater, container, false);
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        if (presetChanged) {
            Fragment parent = getParentFragment();
            if (parent instanceof MixingFragment) {
                ((MixingFragment) parent).onPresetChanged();
            }

            VoiceRecordingStore.getCurrentRecording().setWasPresetChanged(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        handler.removeCallbacksAndMessages(null);

        if (audioUsed) {
            AudioEngine.getInstance().stop();
        }

        savePresetSettings();

        // Analytics labels follow getSelectedPreset: 1 GENERIC, 2 CAMCORDER, 3 COMMUNICATION,
        // anything else DEFAULT.
        int preset = getSelectedPreset();
        AnalyticsTracker.INSTANCE.setPropertyDefault("Audio Preset", preset == 1
                ? "GENERIC"
                : preset == 2
                  ? "CAMCORDER"
                  : preset == 3
                    ? "COMMUNICATION"
                    : "DEFAULT");
        AnalyticsTracker.INSTANCE.setPropertyDefault("Audio Stereo (v2)", binding.switchStereo.isChecked() ? "true" : "false");

        AudioConfig.setMixingBitrate(binding.radioBitrate128.isChecked() ? 128 : 160);

        binding.buttonPlay.setText(R.string.play);
        // Play stays hidden until onRecordFinished or a started playback shows it again.
        binding.buttonPlay.setVisibility(View.INVISIBLE);
        binding.buttonRecord.setText(R.string.record);
        binding.buttonRecord.setVisibility(View.VISIBLE);
        binding.viewRecordingLabel.setVisibility(View.GONE);
        binding.viewRecordingProgress.setVisibility(View.GONE);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void closeHostActivity() {
        super.closeHostActivity();
        if (isAdded()) {
            binding.progressOverlay.progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Engine listener, created for each record or play start. startAfterPrepare picks the branch
     * taken once the players are prepared: true records a sample, false starts playback of the
     * loaded file.
     */
    public class PrerecordingCallback extends AudioPlayerListener {

        public boolean startAfterPrepare;

        public PrerecordingCallback(boolean startAfterPrepare) {
            this.startAfterPrepare = startAfterPrepare;
        }

        @Override
        public void onError(final int what, final String message) {
            super.onError(what, message);
            if (!isAdded()) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showText(TextUtils2.getString2(R.string.error_audio_processing) + "\n" + message);
                }
            });
        }

        @Override
        public void onPlayersPrepared() {
            super.onPlayersPrepared();
            if (startAfterPrepare) {
                // Waits a further 500 ms after preparation. Then the overlay is hidden, the record
                // and play buttons give way to the recording label and progress, and recording
                // starts.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeHostActivity();
                        binding.buttonPlay.setVisibility(View.INVISIBLE);
                        binding.buttonRecord.setVisibility(View.GONE);
                        binding.viewRecordingLabel.setVisibility(View.VISIBLE);
                        binding.viewRecordingProgress.setVisibility(View.VISIBLE);
                        File input1 = new File(AppInfo2.recordingDir, "tmp");
                        File input2 = new File(AppInfo2.recordingDir, "sample");
                        // Writes to the files tmp and sample in AppInfo2.recordingDir.
                        AudioEngine.getInstance().startRecording(input1, input2);
                        // the sample recording stops by itself after five seconds
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AudioEngine.getInstance().stopRecording();
                            }
                        }, 5000);
                    }
                }, 500);
            } else {
                // Playback branch: the file loaded in onPlayClick starts as soon as the players
                // are ready.
                AudioEngine.getInstance().setPlaying(true);
            }
        }

        @Override
        public void onRecordFinished() {
            super.onRecordFinished();
            if (!isAdded()) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    binding.buttonPlay.setVisibility(View.VISIBLE);
                    binding.buttonPlay.setText(R.string.play);
                    binding.buttonRecord.setText(R.string.record);
                    binding.buttonRecord.setVisibility(View.VISIBLE);
                    binding.viewRecordingLabel.setVisibility(View.GONE);
                    binding.viewRecordingProgress.setVisibility(View.GONE);
                }
            });
        }
    }
}
