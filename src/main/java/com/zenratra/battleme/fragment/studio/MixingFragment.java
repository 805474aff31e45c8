/*
 * Runs the mixing step of the studio. It plays the beat with one or two recorded voice takes
 * through the AudioEngine singleton, lets the user set per-track volumes and voice effects, can
 * record a second voice, and renders the final mixed file. Engine players are numbered 0 for the
 * beat, 1 for voice one and 2 for voice two, while effect lists from the host's MixingCallback use
 * voice indices 0 and 1, hence the recurring index + 1. Volumes live in three seek bars and are
 * mirrored into the current recording in VoiceRecordingStore. Beat preparation, voice 2
 * normalization and the final MixTask run in order on one single-thread executor, and their
 * results come back to the UI through main-thread handlers.
 */
package com.zenratra.battleme.fragment.studio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quanolin.superpowered.SuperpoweredOfflineProcessor;
import com.zenratra.battleme.BattleMeApplication;
import com.zenratra.battleme.R;
import com.zenratra.battleme.section.studio.mixing.EffectsFragment;
import com.zenratra.battleme.section.studio.model.FxAutoTuneParams;
import com.zenratra.battleme.section.studio.model.FxEqualizerParams;
import com.zenratra.battleme.section.studio.model.FxVoiceParams;
import com.zenratra.battleme.section.studio.record.PrerecordingOptionsBottomSheetFragment;
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity;
import com.zenratra.battleme.v2.base.BillingFragment;
import com.zenratra.battleme.v2.model.DraftItem;
import com.zenratra.battleme.v2.model.Effect;
import com.zenratra.battleme.v2.model.record.RecordRequest;
import com.zenratra.battleme.v2.model.rest.request.BeatMetricsRequest;
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse;
import com.zenratra.battleme.v2.rest.WebApiManager;
import com.zenratra.battleme.v2.service.RecordingService;
import com.zenratra.battleme.v2.ui.view.MixingVolumeVisualizerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit.RetrofitError;
import retrofit.client.Response;

import com.quanolin.superpowered.AudioEngine;
import unnamed.AudioMixer;
import unnamed.BeatFileCache;
import unnamed.AnalyticsTracker3;
import unnamed.DialogHelper;
import unnamed.PurchaseInfo;
import unnamed.DialogPrompt;
import androidx.fragment.app.FragmentManager;
import unnamed.ItemChoiceCallback;
import unnamed.Logger;
import unnamed.FxAutoTuneListener;
import unnamed.AutoTuneScale;
import unnamed.DialogCallback;
import unnamed.FxPreset;
import unnamed.Note;
import unnamed.FfmpegAudioProcessor;
import unnamed.WavNormalizeTask;
import unnamed.NetworkUtil;
import unnamed.ApiCallback;
import com.quanolin.superpowered.AudioPlayerListener;
import unnamed.SettingsManager;
import unnamed.AppPrefs;
import unnamed.TextUtils2;
import unnamed.ProcessResult;
import kotlin.jvm.functions.Function0;
import unnamed.StateListener2;
import unnamed.TrackUploadHelper;
import unnamed.AppInfo2;
import unnamed.VoiceRecordingStore;
import unnamed.AudioConfig;
import unnamed.ToastHelper;
import androidx.fragment.app.FragmentTransaction;

public class MixingFragment extends BillingFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, FxAutoTuneListener {

    public ImageButton playButton, resetButton;
    public MixingVolumeVisualizerView beatVisualizer, voice1Visualizer, voice2Visualizer;
    public View voice2Container;
    public View autoTuneVoice1View, duetVoice1View, reverbVoice1View, eqVoice1View;
    public View autoTuneVoice2View, duetVoice2View, reverbVoice2View, eqVoice2View;
    public View volumesContainer;
    public SeekBar beatVolumeSeek;
    public SeekBar voice1VolumeSeek;
    public SeekBar voice2VolumeSeek;
    public SeekBar playbackSeek;
    public View nextButton;
    public ImageButton addVoiceButton;
    public ImageButton deleteVoiceButton;
    /**
     * format(double) goes through DateFormat, which treats a Number as milliseconds since the
     * epoch, so the positions and durations shown here are milliseconds.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("m:ss", Locale.US);
    public TextView startTimeText;
    public TextView finalTimeText;
    public View recordingProgress;
    /**
     * uiHandler holds the delayed play and record steps and recordHandler holds the record-finish
     * fallback; onPause clears both, while posts to mainHandler are never cleared.
     */
    public Handler uiHandler;
    public Handler recordHandler;
    public Handler mainHandler;
    /**
     * Created in onCreateView with a single thread, so PreparationTask, voice 2 normalization and
     * MixTask run one at a time in the order they were submitted; onDestroy shuts it down.
     */
    public ExecutorService executor;
    /**
     * cancelMixTask and onDestroy cancel this future with interruption; preparationFuture is the
     * one MixTask waits on.
     */
    public Future<Boolean> mixFuture;
    public Future<Boolean> preparationFuture;
    public MixTask mixTask;
    public MixingCallback mixingCallback;
    public TextView notepad;
    public ScrollView notepadContainer;
    public Toolbar toolbar;
    /**
     * Wall time of the last MixTask run in ms. It is reset at the start of call and reported
     * through onMixFinished.
     */
    public long elapsedTime;
    /**
     * Kept for the current service-based take so that STOP_RECORDING can send the same request
     * object.
     */
    public RecordRequest recordRequest;
    /**
     * Becomes true once a second take has finished. It decides whether the engine gets a third
     * player, whether voice 2 effects are applied and whether the final mix includes voice 2.
     */
    public boolean voice2Recorded;
    /**
     * These three values are read once from the current recording when the fragment is
     * constructed, so later changes to the store do not reach them.
     */
    public final int beatId = VoiceRecordingStore.getCurrentRecording().getBeatId();
    public final String beatOriginalPath = VoiceRecordingStore.getCurrentRecording().getBeatOriginalPath();
    public final boolean headsetUsed = VoiceRecordingStore.getCurrentRecording().isHeadsetUsed();

    /**
     * Runs the progressUpdater loop. Every restart first removes pending callbacks, so only one
     * loop is active at a time.
     */
    public Handler playbackHandler = new Handler();
    /**
     * Static, so every instance of the fragment shares these values. Both are milliseconds
     * refreshed from engine player 1.
     */
    public static double playbackPosition;
    public static double totalDuration;
    /**
     * Stays 0 until the first startPlayback sets the seek bar's maximum, then becomes 1.
     */
    public int playbackState = 0;

    /**
     * Reschedules itself every 50 ms only while the engine plays or records. Once both stop, the
     * loop ends until startPlayback, onPlayersPrepared or PlaybackStartRunnable posts it again.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            boolean isPlayingOrRecording = AudioEngine.getInstance().isPlaying() || AudioEngine.getInstance().isRecording();
            if (isPlayingOrRecording) {
                playbackPosition = AudioEngine.getInstance().getPosition(1);
            }

            if (isPlayingOrRecording) {
                startTimeText.setText(timeFormat.format(playbackPosition));
                playbackSeek.setProgress((int) playbackPosition);
                playbackHandler.postDelayed(this, 50);
            }
        }
    };

    public MixingFragment() {
        // UTC keeps the millisecond values from being shifted by the device's zone offset, so a
        // position of 0 shows as 0:00.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        VoiceRecordingStore.getCurrentRecording().getBeatName();
    }

    /**
     * Switches the screen to the two-voice layout after a second take ends. voice2Recorded is set
     * before the isAdded check, so the mix still includes the take if the view is gone. The engine
     * is released so the next startPlayback rebuilds it with a third player, and the raw take is
     * then normalized on the executor.
     */
    public final void onVoiceRecordingFinished(double voicePeak) {
        voice2Recorded = true;

        if (!isAdded()) {
            return;
        }

        // State 2 matches what getRecordingState returns when a second voice is recorded.
        mixingCallback.setRecordState(2);

        notepadContainer.setVisibility(View.GONE);
        addVoiceButton.setVisibility(View.INVISIBLE);
        addVoiceButton.setSelected(false);

        recordingProgress.setVisibility(View.GONE);
        voice2Container.setVisibility(View.VISIBLE);
        deleteVoiceButton.setVisibility(View.VISIBLE);

        mixingCallback.seekVoice(1, (long) mixingCallback.getVoiceOffset(0));

        AudioEngine.getInstance().release();

        showCenterText();

        // Writes the normalized copy of the second take. startPlayback and renderVoiceFile prefer
        // that copy when it exists and fall back to the raw take otherwise. The task queues behind
        // any earlier executor work.
        executor.submit(new WavNormalizeTask(new File(AppInfo2.d2WavPath), new File(AppInfo2.d2NormWavPath), null) {
            @Override
            public void onProgress(final double progress) {
                if (isAdded()) {
                    // The normalize task runs on the executor thread, so the view and engine work
                    // is posted to the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resetActionBar();

                            // The reported value becomes the voice 2 gain, unless the recording
                            // already stores a voice 2 volume, which changeVolumeProgressFromGain
                            // keeps instead.
                            setVolumeGainFor(2, progress);

                            // Playback restarts only while the fragment is resumed; otherwise the
                            // new mix waits for the user to press play.
                            if (!isResumed()) {
                                return;
                            }

                            applyVolumes();
                            startPlayback(true, true, true, null);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

        // Hides Next while the effects screen has entries on its own back stack, and shows it
        // again once that stack is empty.
        if (childFragment instanceof EffectsFragment) {
            final FragmentManager childFragmentManager = childFragment.getChildFragmentManager();
            childFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (isAdded()) {
                        nextButton.setVisibility(childFragmentManager.getBackStackEntryCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The host activity must implement MixingCallback; if it does not, the error is logged and
        // mixingCallback stays null.
        try {
            mixingCallback = (MixingCallback) activity;
        } catch (Exception e) {
            Logger.error("mMixingCallback assign error");
        }
    }

    /**
     * Pushes each voice's merged effect set onto its engine player (voice index 0 to player 1,
     * index 1 to player 2), skipping null slots and disabled effects. Voice 2 is handled only once
     * it is recorded. It runs when players are prepared, so effects are reapplied after every
     * engine rebuild, and unlike applyEffects it never removes an effect.
     */
    public final void applyVoiceEffects() {
        List<FxVoiceParams> voice1Effects = getVoiceParams(0);
        for (FxVoiceParams params : voice1Effects) {
            if (params == null) {
                continue;
            }
            Effect currentEffect = toEffect(params.getPreset());
            if (!params.getEnabled()) {
                continue;
            }

            // The range pair holds boxed Longs that are unboxed here. Only EQ gets the band
            // frequency table; other effects get null.
            AudioEngine.getInstance().addEffect(1, currentEffect, params.isOffsetAtEnd(),
                    ((Long) params.getRange().getFirst()).longValue(),
                    ((Long) params.getRange().getSecond()).longValue(),
                    (currentEffect == Effect.EQ) ? FxEqualizerParams.BAND_FREQUENCIES : null,
                    params.getValues());
        }

        if (voice2Recorded) {
            List<FxVoiceParams> voice2Effects = getVoiceParams(1);
            for (FxVoiceParams params : voice2Effects) {
                if (params == null) {
                    continue;
                }
                Effect currentEffect = toEffect(params.getPreset());
                if (!params.getEnabled()) {
                    continue;
                }

                AudioEngine.getInstance().addEffect(2, currentEffect, params.isOffsetAtEnd(),
                        ((Long) params.getRange().getFirst()).longValue(),
                        ((Long) params.getRange().getSecond()).longValue(),
                        (currentEffect == Effect.EQ) ? FxEqualizerParams.BAND_FREQUENCIES : null,
                        params.getValues());
            }
        }
    }

    /**
     * Converts the three seek positions to gain factors and sets them on players 0 to 2. For
     * example, beat progress 14 gives 0.7 and voice progress 24 gives 1.5.
     */
    public final void applyVolumes() {
        float beatFactor = getVolumeFactorFromProgress(0, beatVolumeSeek.getProgress());
        float voice1Factor = getVolumeFactorFromProgress(1, voice1VolumeSeek.getProgress());
        float voice2Factor = getVolumeFactorFromProgress(2, voice2VolumeSeek.getProgress());

        AudioEngine.getInstance().setVolume(0, beatFactor);
        AudioEngine.getInstance().setVolume(1, voice1Factor);
        AudioEngine.getInstance().setVolume(2, voice2Factor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate, so mixingCallback is already set here when the host
        // implements it. Effect lists missing from the store are seeded with the host's defaults,
        // and both lists are then handed back to the host.
        if (VoiceRecordingStore.getCurrentRecording().getEffectsVoice1() == null) {
            VoiceRecordingStore.getCurrentRecording().setEffectsVoice1(mixingCallback.getDefaultEffects(0));
        }
        if (VoiceRecordingStore.getCurrentRecording().getEffectsVoice2() == null) {
            VoiceRecordingStore.getCurrentRecording().setEffectsVoice2(mixingCallback.getDefaultEffects(1));
        }

        if (mixingCallback != null) {
            mixingCallback.setEffects(0, VoiceRecordingStore.getCurrentRecording().getEffectsVoice1());
            mixingCallback.setEffects(1, VoiceRecordingStore.getCurrentRecording().getEffectsVoice2());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mixing, container, false);

        volumesContainer = root.findViewById(R.id.containerVolumes);
        playButton = root.findViewById(R.id.playButton);
        resetButton = root.findViewById(R.id.resetButton);

        uiHandler = new Handler();

        recordHandler = new Handler();
        beatVisualizer = root.findViewById(R.id.view_volume_visualizer_1);

        voice1Visualizer = root.findViewById(R.id.view_volume_visualizer_2);
        voice1Visualizer.setColor(R.color.studio_voice_one);

        voice2Visualizer = root.findViewById(R.id.view_volume_visualizer_3);
        voice2Visualizer.setColor(R.color.studio_voice_two);

        autoTuneVoice1View = root.findViewById(R.id.tvEffectAutoTuneVoiceOne);
        duetVoice1View = root.findViewById(R.id.tvEffectDuetVoiceOne);
        reverbVoice1View = root.findViewById(R.id.tvEffectReverbVoiceOne);
        eqVoice1View = root.findViewById(R.id.tvEffectEqVoiceOne);

        autoTuneVoice2View = root.findViewById(R.id.tvEffectAutoTuneVoiceTwo);
        duetVoice2View = root.findViewById(R.id.tvEffectDuetVoiceTwo);
        reverbVoice2View = root.findViewById(R.id.tvEffectReverbVoiceTwo);
        eqVoice2View = root.findViewById(R.id.tvEffectEqVoiceTwo);

        beatVolumeSeek = root.findViewById(R.id.beatVolumeSeek);
        // A beat range of 0..20 maps to gains from 0 to 1.0 in steps of 0.05.
        beatVolumeSeek.setMax(20);

        voice1VolumeSeek = root.findViewById(R.id.recordVolumeSeek);
        // A voice range of 0..28: steps 0..20 map to 0.2..1.0, and steps 21..28 add 0.125 each, up
        // to 2.0.
        voice1VolumeSeek.setMax(28);

        voice2Container = root.findViewById(R.id.container_voice_mixer_2);

        voice2VolumeSeek = root.findViewById(R.id.recordVolume2Seek);
        voice2VolumeSeek.setMax(28);

        beatVolumeSeek.setOnSeekBarChangeListener(this);
        voice1VolumeSeek.setOnSeekBarChangeListener(this);
        voice2VolumeSeek.setOnSeekBarChangeListener(this);

        addVoiceButton = root.findViewById(R.id.ibtn_add_voice);
        addVoiceButton.setOnClickListener(this);

        deleteVoiceButton = root.findViewById(R.id.ibtn_delete_voice);
        deleteVoiceButton.setOnClickListener(this);

        playbackSeek = root.findViewById(R.id.playBack);
        // Stays disabled until onPlayersPrepared knows the duration and sets the maximum.
        playbackSeek.setEnabled(false);
        startTimeText = root.findViewById(R.id.startTime);
        finalTimeText = root.findViewById(R.id.finalTime);

        nextButton = root.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mixingCallback.onNextClicked();
            }
        });

        toolbar = root.findViewById(R.id.toolbar);

        mainHandler = new Handler();
        notepadContainer = root.findViewById(R.id.container_notepad);
        notepad = root.findViewById(R.id.notepad);

        final DraftItem draft = VoiceRecordingStore.getCurrentRecording().getDraft();
        String notepadText = draft != null ? draft.getLyrics() : "";
        // Lyrics with more than ten non-blank characters go into the notepad and use the small
        // recording spinner; otherwise the full-size spinner is used.
        if (!TextUtils.isEmpty(notepadText) && notepadText.trim().length() > 10) {
            notepad.setText(notepadText);
            recordingProgress = root.findViewById(R.id.progress_recording_small);
        } else {
            recordingProgress = root.findViewById(R.id.progress_recording_full);
        }


        playButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        playbackSeek.setOnSeekBarChangeListener(this);
        playbackSeek.setProgress(1);

        AppPrefs.getInstance().putBoolean("converted", false);

        executor = Executors.newSingleThreadExecutor();

        // Only a first creation with no path yet gets a new final track path, so a restored
        // recording keeps its output file.
        if (savedInstanceState == null && VoiceRecordingStore.getCurrentRecording().getFinalTrackPath() == null) {
            VoiceRecordingStore.getCurrentRecording().setFinalTrackPath(TrackUploadHelper.createVideoFilePath());
        }

        toolbar.setTitle(TextUtils2.getString2(R.string.title_mix));
        setupActionBar();

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mixingCallback = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a first creation only, this sets voice 1 to gain 1.0 (progress 20) together with the
        // default beat gain, starts a freshly built engine, and begins preparing the beat in the
        // background. A volume already stored in the recording overrides these defaults.
        if (savedInstanceState == null) {
            setVolumeGainFor(1, 1.0);

            startPlayback(true, true, true, null);
            preparationFuture = executor.submit(new PreparationTask());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the progress loop and interrupts a running mix. shutdownNow then interrupts
        // whatever the executor is running and drops its queued tasks.
        playbackHandler.removeCallbacksAndMessages(null);

        if (mixFuture != null) {
            mixFuture.cancel(true);
        }
        executor.shutdownNow();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker3.INSTANCE.trackActiveEvent("time.active.studio.mix", true);
    }

    @Override
    public void onPause() {
        super.onPause();

        AnalyticsTracker3.INSTANCE.trackActiveEvent("time.active.studio.mix", false);

        // Drops the delayed play and record-finish steps so they cannot run against a paused
        // screen. deleteVoice, reached through stopVoiceRecording, posts a delayed restart after
        // this clearing, but that runnable returns early because the fragment is no longer
        // resumed.
        uiHandler.removeCallbacksAndMessages(null);
        recordHandler.removeCallbacksAndMessages(null);

        // A selected add-voice button means a second take is in progress; it is cancelled and
        // discarded before the engine is released.
        if (addVoiceButton.isSelected()) {
            stopVoiceRecording(true);
        }

        stopPlayback();
        setAnimating(false);
        playButton.setSelected(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.actions_mixing_fragment, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The recording quality item is hidden during onboarding.
        if (VoiceRecordingStore.getCurrentRecording().isOnboarding()) {
            MenuItem qualityItem = menu.findItem(R.id.action_recording_quality);
            if (qualityItem != null) {
                qualityItem.setVisible(false);
            }
        }
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_recording_quality) {
            return super.onOptionsItemSelected(item);
        }

        String[] items = new String[]{
                TextUtils2.getString2(R.string.studio_dialog_item_sound_distortions),
                TextUtils2.getString2(R.string.studio_dialog_item_give_feedback)
        };
        int[] itemsIcons = new int[]{
                R.drawable.ic_studio_troubleshooting,
                R.drawable.ic_studio_feedback
        };
        DialogHelper.showIconListDialog(getActivity(), R.string.studio_dialog_settings_title,
                items, itemsIcons, 0, new ItemChoiceCallback<String>() {
                    @Override
                    public void onItemSelected(int which, String item) {
                        // Item 0 opens the prerecording options, but only while the engine is not
                        // recording; item 1 opens the survey.
                        if (which == 0) {
                            if (!AudioEngine.getInstance().isRecording()) {
                                DialogHelper.showFragmentDialog(getChildFragmentManager(),
                                        PrerecordingOptionsBottomSheetFragment.newInstance());
                            }
                        } else if (which == 1) {
                            showSurvey();
                        }
                    }
                });
        return true;
    }

    /**
     * Reads the position and duration from player 1 (voice one) into the static fields.
     * totalDuration later sizes the seek bar and is stored as the track duration.
     */
    public final void updateTimeLabels() {
        playbackPosition = AudioEngine.getInstance().getPosition(1);
        totalDuration = AudioEngine.getInstance().getDuration(1);

        startTimeText.setText(timeFormat.format(playbackPosition));
        finalTimeText.setText(timeFormat.format(totalDuration));

        // Pass the track duration to the effects screen
        if (isAdded()) {
            Fragment childFragmentById = getChildFragmentManager().findFragmentById(R.id.fragmentEffects);
            if (childFragmentById instanceof EffectsFragment) {
                ((EffectsFragment) childFragmentById).applyDurationToAll((long) totalDuration);
            }
        }
    }

    public final void setAnimating(boolean animate) {
        beatVisualizer.setAnimate(animate);
        voice1Visualizer.setAnimate(animate);
        voice2Visualizer.setAnimate(animate);
    }

    /**
     * Starts or resumes playback. When reinit is false and the engine is prepared, it resumes with
     * play(completePlayback). Otherwise the engine is rebuilt with two or three players, a
     * listener is set, and the beat and voice files are loaded; play starts 500 ms after the
     * engine reports the players prepared. completePlaybackRunnable runs on the main thread when
     * player 1 ends, and fullDuration is forwarded to initPlayer.
     */
    public final void startPlayback(boolean reinit, final boolean completePlayback, boolean fullDuration,
                                    final Runnable completePlaybackRunnable) {
        playButton.setSelected(true);

        boolean needPlayerCreation;
        if (!reinit && AudioEngine.getInstance().isPrepared()) {
            if (AudioEngine.getInstance().isPrepared()) {
                AudioEngine.getInstance().play(completePlayback);
                needPlayerCreation = false;
            } else {
                needPlayerCreation = true;
            }
        } else {
            initPlayer(fullDuration);
            needPlayerCreation = true;
        }

        if (needPlayerCreation) {
            // The listener is installed before any file is loaded, so the prepared callback has a
            // receiver.
            AudioEngine.getInstance().setListener(new AudioPlayerListener() {
                @Override
                public void onError(int errorCode, final String reason) {
                    super.onError(errorCode, reason);

                    // Engine callbacks are not assumed to come on the main thread, so the toast is
                    // posted there.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showText(TextUtils2.getString2(R.string.error_audio_processing) + "\n" + reason);
                        }
                    });
                }

                @Override
                public void onPlayerEnded(int which) {
                    if (which == 1 && completePlaybackRunnable != null) {
                        mainHandler.post(completePlaybackRunnable);
                    }
                }

                @Override
                public void onPlayersPrepared() {
                    super.onPlayersPrepared();

                    // Effects are applied on the callback thread, while labels, volumes and the
                    // seek range are set on the UI thread. Both runnables go to uiHandler, so the
                    // 500 ms delayed play always runs after those UI steps.
                    applyVoiceEffects();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateTimeLabels();
                            applyVolumes();
                            playbackSeek.setMax((int) totalDuration);
                            playbackSeek.setEnabled(true);
                            showCenterText();
                        }
                    });

                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetActionBar();
                            AudioEngine.getInstance().play(completePlayback);
                            // Clearing first keeps a single progress loop running.
                            playbackHandler.removeCallbacksAndMessages(null);
                            playbackHandler.postDelayed(progressUpdater, 50);
                        }
                    }, 500);
                }
            });

            // Offsets come from the host as floats and are truncated to ints; without a host, both
            // voices start at 0.
            int start1 = mixingCallback != null ? (int) mixingCallback.getVoiceOffset(0) : 0;
            int start2 = mixingCallback != null ? (int) mixingCallback.getVoiceOffset(1) : 0;

            Logger.info("player players: offset1=%d, offset2=%d", start1, start2);

            AudioEngine.getInstance().loadFile(new File(beatOriginalPath));

            // The normalized take is preferred; the raw take is used until normalization has
            // produced the normalized one.
            File file = new File(AppInfo2.d1NormWavPath);
            if (!file.exists()) {
                file = new File(AppInfo2.d1WavPath);
            }

            AudioEngine.getInstance().addVoiceFile(file, start1);
            if (voice2Recorded) {
                File voice2File = new File(AppInfo2.d2NormWavPath);
                if (!voice2File.exists()) {
                    voice2File = new File(AppInfo2.d2WavPath);
                }
                AudioEngine.getInstance().addVoiceFile(voice2File, start2);
            }
        }

        // totalDuration is static and may still hold an earlier value on this first call;
        // onPlayersPrepared sets the real maximum once the players are loaded.
        if (playbackState == 0) {
            playbackSeek.setMax((int) totalDuration);
            playbackState = 1;
        }
        playbackSeek.setProgress((int) playbackPosition);
        // If the engine is not playing yet when the first tick runs, that loop ends, and
        // onPlayersPrepared restarts it after play.
        playbackHandler.removeCallbacksAndMessages(null);
        playbackHandler.postDelayed(progressUpdater, 50);

        setAnimating(true);
    }

    /**
     * Pauses without releasing the engine, so a later startPlayback(false, …) resumes from the
     * same position.
     */
    public final void pausePlayer2() {
        setAnimating(false);

        AudioEngine.getInstance().setPlaying(false);

        playButton.setSelected(false);
    }

    /**
     * Releases the engine, so the next startPlayback rebuilds it unless the engine still reports
     * itself prepared.
     */
    public final void stopPlayback() {
        setAnimating(false);

        playButton.setSelected(false);
        AudioEngine.getInstance().release();
    }

    /**
     * Reuses a prepared engine through startPlayback(false, …), then sets the label and seek bar
     * back to 0; the next progress tick overwrites them with the engine's position.
     */
    public final void resetPlayback() {
        Logger.debug("reset");
        startPlayback(false, true, true, null);
        playbackPosition = 0;
        playbackSeek.setProgress(0);
        startTimeText.setText(timeFormat.format(playbackPosition));
    }

    /**
     * Moves a volume seek bar to the step that matches a gain, the inverse of
     * getVolumeFactorFromProgress. A gain already stored in the current recording wins over the
     * argument, and the argument is stored only when nothing is stored. Setting the progress also
     * fires onProgressChanged when the value changes, which writes the quantized factor back to
     * the store. Beat example: gain 0.7 gives ceil(0.7 / 0.05) = 14.
     */
    public final void changeVolumeProgressFromGain(int voiceNumber, double gain) {
        Logger.debug("changeVolumeProgressFromGain %d gain %.2f", voiceNumber, gain);
        if (voiceNumber == 0) {
            Float currentBeatVolumeGain = VoiceRecordingStore.getCurrentRecording().getVolumeBeat();
            if (currentBeatVolumeGain == null) {
                VoiceRecordingStore.getCurrentRecording().setVolumeBeat((float) gain);
            } else {
                gain = currentBeatVolumeGain;
            }

            int progress = Math.max((int) Math.ceil(gain / (float) 0.05f), 0);
            Logger.debug("changeVolumeProgressFromGain 0 progress %d", progress);
            beatVolumeSeek.setProgress(progress);
        } else if (voiceNumber == 1 || voiceNumber == 2) {
            Float currentVolumeGain = voiceNumber == 1
                    ? VoiceRecordingStore.getCurrentRecording().getVolumeVoice1()
                    : VoiceRecordingStore.getCurrentRecording().getVolumeVoice2();
            if (currentVolumeGain == null) {
                if (voiceNumber == 1) {
                    VoiceRecordingStore.getCurrentRecording().setVolumeVoice1((float) gain);
                } else {
                    VoiceRecordingStore.getCurrentRecording().setVolumeVoice2((float) gain);
                }
            } else {
                gain = currentVolumeGain;
            }

            // Steps 0..20 cover gains up to 1.0, every step above adds 0.125
            double gainUnder = (double) Math.max(Math.min(gain, 1.0), 0.2f);
            int progress = (int) Math.max((Math.ceil((gainUnder - 0.2f) / 0.04f)), 0);
            // Float rounding can push the result one step past 20 at gain 1.0, because (1.0 -
            // 0.2f) / 0.04f is slightly above 20 and ceil gives 21; this clamp brings it back to
            // 20.
            progress = Math.min(Math.max(progress, 0), 20);

            double deFactor = gain - 1;
            int progressOver = (int) Math.max(Math.ceil(Math.max(deFactor, 0) / (float) 0.125f), 0);
            // Example: gain 1.5 clamps to 1.0 for progress 20, and ceil(0.5 / 0.125) = 4 is added,
            // giving 24. Gain 2.0 gives 20 + 8 = 28, the bar's maximum, and a gain of 0.2 or less
            // gives 0.
            int resultProgress = progress + progressOver;

            Logger.debug("changeVolumeProgressFromGain %d progress %d", voiceNumber, resultProgress);
            if (voiceNumber == 1) {
                voice1VolumeSeek.setProgress(resultProgress);
            } else {
                voice2VolumeSeek.setProgress(resultProgress);
            }
        }
    }

    /**
     * Maps a seek step to a gain factor. Above step 20, every track rises 0.125 per step, capped
     * at 2.0: step 24 gives 1.5 and step 28 gives 2.0. Up to step 20, the beat (voiceNumber 0)
     * gets progress × 0.05, so 14 gives 0.7, and voices get 0.2 + progress × 0.04, so 0 gives 0.2
     * and 20 gives 1.0; a voice therefore never goes fully silent. Both lower ranges are capped at
     * 1.0.
     */
    public final float getVolumeFactorFromProgress(int voiceNumber, int progress) {
        if (progress > 20) {
            final float progressOverFactor = Math.min((progress - 20) * 0.125f + 1, 2);
            Logger.debug("getVolumeFactorFromProgress over %d progress %d factor %.2f", voiceNumber, progress, progressOverFactor);
            return progressOverFactor;
        }
        final float progressFactor = voiceNumber == 0
                ? Math.min(progress * 0.05f, 1)
                : Math.min(progress * 0.04f + 0.2f, 1);
        Logger.debug("getVolumeFactorFromProgress %d progress %d factor %.2f", voiceNumber, progress, progressFactor);
        return progressFactor;
    }

    @Override
    public void onClick(final View view) {
        onControlClick(view.getId());
    }

    /**
     * Shared by every click listener. Play toggles between pause and resume based on the button's
     * selected state, add-voice toggles recording a second take, and delete drops the second take.
     */
    public void onControlClick(int id) {
        switch (id) {
            case R.id.playButton:
                if (playButton.isSelected()) {
                    playButton.setSelected(false);

                    try {
                        pausePlayer2();
                    } catch (Exception e) {
                        Logger.error("pausePlayer() exception");
                    }
                } else {
                    startPlayback(false, false, true, null);
                }
                break;

            case R.id.resetButton:
                resetPlayback();
                break;

            case R.id.ibtn_add_voice:
                if (addVoiceButton.isSelected()) {
                    stopVoiceRecording(true);
                } else {
                    startVoiceRecording();
                }
                break;

            case R.id.ibtn_delete_voice:
                deleteVoice();
                break;

            default:
                break;
        }
    }

    /**
     * Drops the second voice: the state goes back to 1, the two-voice controls are hidden and the
     * engine is released. After 500 ms, playback is rebuilt with only the beat and voice one,
     * unless the fragment is no longer resumed.
     */
    public final void deleteVoice() {
        voice2Recorded = false;
        mixingCallback.setRecordState(1);

        addVoiceButton.setVisibility(View.VISIBLE);
        addVoiceButton.setSelected(false);
        voice2Container.setVisibility(View.INVISIBLE);
        deleteVoiceButton.setVisibility(View.INVISIBLE);
        recordingProgress.setVisibility(View.GONE);

        AudioEngine.getInstance().release();

        showCenterText();

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetActionBar();

                if (!isResumed()) {
                    return;
                }

                startPlayback(true, true, true, null);
            }
        }, 500);
    }

    /**
     * Maps an effect preset to an engine effect. DUET and any unlisted preset, such as DEFAULT,
     * become AUTO_TUNE; LATENCY_FIX becomes NO_EFFECT, which applyEffects skips.
     */
    public final Effect toEffect(FxPreset fxPreset) {
        switch (fxPreset) {
            case EQ:
                return Effect.EQ;
            case AUTO_TUNE_SIMPLE:
                return Effect.AUTO_TUNE;
            case DUET:
                return Effect.AUTO_TUNE;
            case REVERB:
                return Effect.REVERB;
            case LATENCY_FIX:
                return Effect.NO_EFFECT;
            default:
                return Effect.AUTO_TUNE;
        }
    }

    public final List<FxVoiceParams> getVoiceParams(int i) {
        // i is the voice index, 0 or 1, and the host's list is requested with current set to
        // false.
        return buildEffectParams(mixingCallback.getVoiceEffects(i, false));
    }

    /**
     * Collapses a voice's effect list into a fixed three-slot list in the order reverb, EQ,
     * auto-tune. A slot is null when no entry with that preset exists, and a later entry replaces
     * an earlier one. A null list yields three nulls.
     */
    public final List<FxVoiceParams> buildEffectParams(List<FxVoiceParams> effectParamsList) {
        FxAutoTuneParams resultParams = null;
        FxVoiceParams eqParams = null;
        FxVoiceParams reverbParams = null;
        List<FxAutoTuneParams> existingParams = new ArrayList<FxAutoTuneParams>();
        if (effectParamsList != null) {
            for (FxVoiceParams params : effectParamsList) {
                switch (params.getPreset()) {
                    case EQ:
                        eqParams = params;
                        break;
                    case AUTO_TUNE_SIMPLE:
                        // An enabled simple auto-tune is copied. A disabled one becomes a
                        // DEFAULT-preset entry with the same index, so the slot is still filled.
                        if (params.getEnabled()) {
                            resultParams = new FxAutoTuneParams(params.getIndex(), FxPreset.AUTO_TUNE_SIMPLE).copyFrom(params);
                        } else {
                            resultParams = new FxAutoTuneParams(params.getIndex(), FxPreset.DEFAULT);
                        }
                        break;
                    case REVERB:
                        reverbParams = params;
                        break;
                    case LATENCY_FIX:
                        // LATENCY_FIX entries never reach the result.
                        continue;
                    default:
                        // Any other enabled preset, such as DUET, is kept as auto-tune params and
                        // merged below.
                        if (params.getEnabled()) {
                            existingParams.add((FxAutoTuneParams) params);
                        }
                }
            }
        }

        // The extra entries are folded into the auto-tune slot in list order through restoreFrom;
        // without a simple auto-tune entry, they are dropped.
        if (resultParams != null) {
            for (FxAutoTuneParams params : existingParams) {
                resultParams.restoreFrom(params);
            }
        }

        // Arrays.asList returns a fixed-size list, so callers can read and iterate it but cannot
        // add or remove entries.
        return Arrays.asList(reverbParams, eqParams, resultParams);
    }

    /**
     * Starts a second take while the beat and voice one play back. When AudioConfig does not
     * enable engine recording, RecordingService records the take and reports back through a
     * ResultReceiver. Otherwise the engine is rebuilt as a recorder and RecordingListener drives
     * the steps that follow.
     */
    public final void startVoiceRecording() {
        addVoiceButton.setSelected(true);
        mixingCallback.setRecordMode(1);

        recordingProgress.setVisibility(View.VISIBLE);

        final File tmpFile = new File(AppInfo2.recordingDir, "tmp");
        final File d2File = new File(AppInfo2.recordingDir, "d2");

        if (!AudioConfig.isUseForRecordingEnabled()) {
            final String sessionId = UUID.randomUUID().toString();
            // Results arrive on the main looper. A null bundle is ignored, a failed take shows an
            // error, and a successful take that was not cancelled finishes voice 2 with a peak of
            // 0.
            final ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultData == null) {
                        return;
                    }

                    if (!resultData.getBoolean("EXTRA_IS_RECORD_SUCCESS")) {
                        if (isAdded()) {
                            ToastHelper.showError(R.string.error_audio_processing);
                        }
                    } else if (!resultData.getBoolean("co.raptech.studios.battleme.android.extra.RECORD_IS_CANCELLED", false)) {
                        double volumePeak = 0;
                        if (isAdded()) {
                            onVoiceRecordingFinished(volumePeak);
                        }
                    }
                }
            };
            Pair<Integer, Integer> recordingParams = AudioConfig.getRecordingParamsFor(false);
            // The take is written to d2.wav in the recording folder, using the pair returned by
            // getRecordingParamsFor(false).
            recordRequest = new RecordRequest(sessionId, d2File.getAbsolutePath() + ".wav", 300000L, recordingParams.first,
                    recordingParams.second, false);

            Intent recordingIntent = new Intent(getActivity(), RecordingService.class);
            recordingIntent.setAction("co.raptech.studios.battleme.android.action.START_RECORDING");
            recordingIntent.putExtra("co.raptech.studios.battleme.android.extra.RECORD_REQUEST", recordRequest);
            recordingIntent.putExtra("co.raptech.studios.battleme.android.extra.RECORD_RESULT_RECEIVER", resultReceiver);
            getActivity().startService(recordingIntent);

            // Playback is rebuilt for the take. When player 1 (voice one) ends, the service is
            // told to stop with cancelled set to false, so the take is kept.
            startPlayback(true, true, false, new Runnable() {
                @Override
                public void run() {
                    stopRecordingProcedure(false);
                }
            });

            // Stores the take's wall-clock start time in ms in a shared field.
            AppInfo2.eventTimeA = System.currentTimeMillis();
        } else {
            // On the engine path, the engine is reinitialised with two players for recording, and
            // RecordingListener takes over once the players report prepared.
            initRecorder();

            AudioEngine.getInstance().setListener(new RecordingListener(this, tmpFile, d2File));

            // After 500 ms, and only if still attached, the beat and voice one are loaded, and the
            // prepared callback then goes to RecordingListener. Lyrics, if there are any, are
            // shown scrolled to the top.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    Logger.info("prepare 1");

                    AudioEngine.getInstance().loadFile(new File(beatOriginalPath));

                    Logger.info("prepare 2");

                    File secondFile = new File(AppInfo2.d1NormWavPath);
                    if (!secondFile.exists()) {
                        secondFile = new File(AppInfo2.d1WavPath);
                    }

                    AudioEngine.getInstance().addVoiceFile(secondFile, (int) mixingCallback.getVoiceOffset(0));

                    if (!TextUtils.isEmpty(notepad.getText().toString().trim())) {
                        notepadContainer.setVisibility(View.VISIBLE);
                        notepadContainer.smoothScrollTo(0, 0);
                    }
                }
            }, 500);
        }
    }

    /**
     * Only the service path needs an explicit stop. It sends the same request object with the
     * cancelled flag, and the result receiver skips finishing a take whose result carries that
     * flag.
     */
    public final void stopRecordingProcedure(boolean cancelled) {
        Logger.debug("stop stopRecordingProcedure ");

        if (!AudioConfig.isUseForRecordingEnabled()) {
            Intent recordingIntent = new Intent(getActivity(), RecordingService.class);
            recordingIntent.setAction("co.raptech.studios.battleme.android.action.STOP_RECORDING");
            recordingIntent.putExtra("co.raptech.studios.battleme.android.extra.RECORD_REQUEST", recordRequest);
            recordingIntent.putExtra("co.raptech.studios.battleme.android.extra.RECORD_IS_CANCELLED", cancelled);
            getActivity().startService(recordingIntent);
        }
    }

    /**
     * Ends a take started with the add-voice button and always discards it through deleteVoice; a
     * take is kept only through the record-finish paths. Both the button handler and onPause pass
     * true.
     */
    public final void stopVoiceRecording(boolean cancelled) {
        if (!AudioConfig.isUseForRecordingEnabled()) {
            stopRecordingProcedure(cancelled);
        }

        notepadContainer.setVisibility(View.GONE);
        deleteVoice();

        DialogHelper.showOnceDialog(getActivity(), DialogPrompt.MIXING_RECORD_WHOLE_VOICE_2, null);
    }

    public void setupActionBar() {
        FragmentActivity activity = getActivity();
        // Only a BaseSecondLevelActivity host gets this toolbar as its action bar, with an up
        // arrow.
        if (activity instanceof BaseSecondLevelActivity) {
            BaseSecondLevelActivity v2Activity = (BaseSecondLevelActivity) activity;
            v2Activity.setSupportActionBar(toolbar);
            ActionBar actionBar = v2Activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void notifyPurchaseCompleted(PurchaseInfo purchaseInfo, boolean consumable, StateListener2... listeners) {
        super.notifyPurchaseCompleted(purchaseInfo, consumable);

        // After the base class handles the purchase, settings are reloaded, but only if the
        // fragment is still attached.
        if (!isAdded()) {
            return;
        }

        requestRecordPermission();
    }

    /**
     * Shows the inherited center text, reloads settings with the flag set to true, and calls
     * resetActionBar once loading completes.
     */
    public final void requestRecordPermission() {
        showCenterText();
        SettingsManager.INSTANCE.loadSettings(getActivity(), true, new Function0<Void>() {
            @Override
            public Void invoke() {
                resetActionBar();
                return null;
            }
        });
    }

    public void onPresetChanged() {
        DialogHelper.showResAlertListener(getActivity(), R.string.studio_dialog_try_changed_params, 0, R.string.yes_button,
                R.string.no_button, new DialogCallback() {
                    @Override
                    public void onResult(boolean ok) {
                        if (isAdded()) {
                            getActivity().finish();
                        }
                    }
                });
    }

    public int getRecordingState() {
        // Returns the same codes, 1 or 2, that are passed to setRecordState.
        return voice2Recorded ? 2 : 1;
    }

    public void setVolumesVisible(boolean forVisible) {
        // volumesContainer is null before onCreateView, so calls made earlier do nothing.
        if (volumesContainer != null) {
            volumesContainer.setVisibility(forVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or hides the badge for one effect of one voice. Index 0 selects the voice-one views
     * and any other index selects voice two. Presets without a badge, such as LATENCY_FIX, leave
     * view null, so nothing changes.
     */
    public final void updateEffectVisibility(final FxVoiceParams params) {
        View view = null;
        switch (params.getPreset()) {
            case REVERB:
                if (params.getIndex() == 0) {
                    view = reverbVoice1View;
                } else {
                    view = reverbVoice2View;
                }
                break;
            case EQ:
                if (params.getIndex() == 0) {
                    view = eqVoice1View;
                } else {
                    view = eqVoice2View;
                }
                break;
            case AUTO_TUNE_SIMPLE:
                if (params.getIndex() == 0) {
                    view = autoTuneVoice1View;
                } else {
                    view = autoTuneVoice2View;
                }
                break;
            case DUET:
                if (params.getIndex() == 0) {
                    view = duetVoice1View;
                } else {
                    view = duetVoice2View;
                }
                break;
        }

        final boolean isEnabled = params.getEnabled();
        if (view != null) {
            view.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
            view.setEnabled(isEnabled);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The volume bars write the factor into the store on every change, including changes made
        // from code, and update the visualizer fill, for example 14 of 20 gives 0.7. The engine
        // volume itself is not changed here.
        if (seekBar == beatVolumeSeek) {
            VoiceRecordingStore.getCurrentRecording().setVolumeBeat(getVolumeFactorFromProgress(0, progress));
            beatVisualizer.setAnimationPart((float) progress / (float) seekBar.getMax());
        } else if (seekBar == voice1VolumeSeek) {
            VoiceRecordingStore.getCurrentRecording().setVolumeVoice1(getVolumeFactorFromProgress(1, progress));
            voice1Visualizer.setAnimationPart((float) progress / (float) seekBar.getMax());
        } else if (seekBar == voice2VolumeSeek) {
            VoiceRecordingStore.getCurrentRecording().setVolumeVoice2(getVolumeFactorFromProgress(2, progress));
            voice2Visualizer.setAnimationPart((float) progress / (float) seekBar.getMax());
        } else if (seekBar == playbackSeek && fromUser) {
            int duration = (int) AudioEngine.getInstance().getDuration(1);
            if (duration == 0) {
                return;
            }

            AudioEngine.getInstance().seekTo(progress);
            playbackPosition = AudioEngine.getInstance().getPosition(1);
            startTimeText.setText(timeFormat.format(playbackPosition));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Volume changes reach the engine only when a drag ends or through applyVolumes; during a
        // drag, only the store and the visualizers follow. The playback bar has no case here.
        switch (seekBar.getId()) {
            case R.id.beatVolumeSeek:
                AudioEngine.getInstance().setVolume(0, getVolumeFactorFromProgress(0, seekBar.getProgress()));
                break;
            case R.id.recordVolume2Seek:
                AudioEngine.getInstance().setVolume(2, getVolumeFactorFromProgress(2, seekBar.getProgress()));
                break;
            case R.id.recordVolumeSeek:
                AudioEngine.getInstance().setVolume(1, getVolumeFactorFromProgress(1, seekBar.getProgress()));
                break;
        }
    }

    @Override
    public void onFxAutoTuneChanged(FxVoiceParams params, Note autoTuneSettings,
                                    AutoTuneScale scale, Integer forcedNoteIndex) {
        // Voice index 0 or 1 maps to engine player 1 or 2. Scale and note are applied only when
        // both are present, and a forced note index also selects its value from
        // params.getValues().
        if (autoTuneSettings != null && scale != null) {
            AudioEngine.getInstance().setAutoTune(params.getIndex() + 1, autoTuneSettings, scale);
        }

        if (forcedNoteIndex != null) {
            AudioEngine.getInstance().setForcedNote(params.getIndex() + 1, forcedNoteIndex, params.getValues()[forcedNoteIndex]);
        }
    }

    /**
     * Adds an EQ to the voice's player with the band frequency table and the params' values,
     * whatever the enabled flag says.
     */
    public void applyEqualizer(FxVoiceParams params) {
        AudioEngine.getInstance().addEffect(params.getIndex() + 1, Effect.EQ, params.isOffsetAtEnd(),
                ((Long) params.getRange().getFirst()).longValue(),
                ((Long) params.getRange().getSecond()).longValue(), FxEqualizerParams.BAND_FREQUENCIES, params.getValues());
    }

    /**
     * Adds a reverb to the voice's player with no frequency table, whatever the enabled flag says.
     */
    public void applyReverb(FxVoiceParams params) {
        AudioEngine.getInstance().addEffect(params.getIndex() + 1, Effect.REVERB, params.isOffsetAtEnd(),
                ((Long) params.getRange().getFirst()).longValue(),
                ((Long) params.getRange().getSecond()).longValue(), null, params.getValues());
    }

    /**
     * Applies live effect edits for one voice. Badges follow the raw list, and the merged list
     * then adds enabled effects and removes disabled ones from player voiceIndex + 1; NO_EFFECT
     * entries are skipped, and so are null slots.
     */
    public void applyEffects(int voiceIndex) {
        List<FxVoiceParams> effects = mixingCallback.getVoiceEffects(voiceIndex, false);
        for (FxVoiceParams params : effects) {
            updateEffectVisibility(params);
        }

        List<FxVoiceParams> effectList = buildEffectParams(effects);
        for (FxVoiceParams params : effectList) {
            if (params == null) {
                continue;
            }
            Effect currentEffect = toEffect(params.getPreset());

            if (currentEffect == Effect.NO_EFFECT) {
                continue;
            }

            if (params.getEnabled()) {
                AudioEngine.getInstance().addEffect(params.getIndex() + 1, currentEffect, params.isOffsetAtEnd(),
                        ((Long) params.getRange().getFirst()).longValue(),
                        ((Long) params.getRange().getSecond()).longValue(),
                        (currentEffect == Effect.EQ) ? FxEqualizerParams.BAND_FREQUENCIES : null,
                        params.getValues());
            } else {
                AudioEngine.getInstance().removeEffect(params.getIndex() + 1, currentEffect);
            }
        }
    }

    public void setEffectDelay(FxVoiceParams lastEffect) {
        // The first value is multiplied by 1000 before it is set as the voice player's delay; for
        // example, 0.25 becomes 250.
        AudioEngine.getInstance().setDelay(lastEffect.getIndex() + 1, lastEffect.getValues()[0] * 1000);
    }

    /**
     * index is 1-based here (1 or 2), unlike getVoiceParams. The normalized take is processed, or
     * the raw take when no normalized copy exists, by applying each enabled effect offline into
     * the voice's separate output path.
     */
    public final File renderVoiceFile(int index) {
        List<FxVoiceParams> effects = getVoiceParams(index - 1);
        if (effects.isEmpty()) {
            return null;
        }

        File source = new File(index == 1 ? AppInfo2.d1NormWavPath : AppInfo2.d2NormWavPath);
        if (!source.exists()) {
            source = new File(index == 1 ? AppInfo2.d1WavPath : AppInfo2.d2WavPath);
        }

        File target = new File(index == 1 ? AppInfo2.ece1WavPath : AppInfo2.ece2WavPath);
        SuperpoweredOfflineProcessor offlineProcessor = new SuperpoweredOfflineProcessor();
        for (FxVoiceParams params : effects) {
            if (params == null || !params.getEnabled()) {
                continue;
            }

            Effect effect = toEffect(params.getPreset());
            offlineProcessor.addEffect(effect.getId(), params.isOffsetAtEnd(),
                    ((Long) params.getRange().getFirst()).longValue(),
                    ((Long) params.getRange().getSecond()).longValue(),
                    (effect == Effect.EQ) ? FxEqualizerParams.BAND_FREQUENCIES : null,
                    params.getValues());
        }

        // Returns the processed file only if conversion succeeded; the processor is released
        // either way, and MixTask falls back to the unprocessed take on null.
        boolean result = offlineProcessor.convertWithEffect(source, target);
        offlineProcessor.release();

        return result ? target : null;
    }

    /**
     * Rebuilds the engine in recording mode with the engine recording settings and two players,
     * the beat and voice one.
     */
    public final void initRecorder() {
        AudioEngine.getInstance().release();
        Pair<Integer, Integer> recordingParams = AudioConfig.getRecordingParamsFor(true);
        Logger.info("Mixing: initRecorder: [%d, %d]", recordingParams.first, recordingParams.second);
        AudioEngine.getInstance().init(recordingParams.first, recordingParams.second, AudioConfig.getSuperpoweredPresetId(),
                AudioConfig.getSuperpoweredNumBuffersIo(), AudioConfig.getSuperpoweredBufferSizeFactor(), 2, true, false, 1);
    }

    /**
     * Rebuilds the engine for playback with one player per track: 2, or 3 once voice 2 is
     * recorded. The last flag is true when the engine is not used for recording.
     */
    public final void initPlayer(boolean dontStartPlayback) {
        Pair<Integer, Integer> recordingParams = AudioConfig.getRecordingParamsFor(true);
        AudioEngine.getInstance().release();
        Logger.info("Mixing: initPlayer: [%d, %d]", recordingParams.first, recordingParams.second);
        AudioEngine.getInstance().init(recordingParams.first, recordingParams.second, AudioConfig.getSuperpoweredPresetId(),
                AudioConfig.getSuperpoweredNumBuffersIo(), AudioConfig.getSuperpoweredBufferSizeFactor(), 2 + (voice2Recorded ? 1 : 0),
                false, dontStartPlayback, 1, !AudioConfig.isUseForRecordingEnabled());
    }

    /**
     * Produces the prepared beat file for mixing. If that file already exists it returns at once;
     * otherwise the original beat is converted to WAV and then combined with voice one. It returns
     * false on any failure, and runs on the executor thread.
     */
    public final boolean initAudio(FfmpegAudioProcessor audioProcessor, Handler handler) {
        Logger.debug("Audio: init start");

        File destination = new File(AppInfo2.beatPreparedPath);
        if (destination.exists()) {
            return true;
        }

        final File originalInput = new File(beatOriginalPath);
        final File convertedWavFile = new File(AppInfo2.beatWavPath);
        // A beat sampled at 44100 Hz or more is passed -1 as the target rate; a lower rate is
        // resampled to 44100.
        ProcessResult result = audioProcessor.resampleWav(originalInput, convertedWavFile, audioProcessor.detectSampleRate(originalInput) >= 44100 ? -1 : 44100);
        if (result == null || !result.isSuccess()) {
            // A null result becomes "errorNull", so the text check below never sees null.
            final String errorText = result != null ? result.getError() : "errorNull";
            Logger.warn("Audio: convertToWAV failed: %s", errorText);
            // Only a disk-full error shows a toast through the given handler and logs an
            // exception; every failure returns false.
            if (errorText.contains("space left on device")) {
                if (isAdded()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showMessage(R.string.message_low_disk_space, false);
                        }
                    });
                }
                final String msg = AppInfo2.buildDebugInfo("", "Low space", "");
                Logger.logException(new Exception(msg));
            }
            return false;
        }

        File voiceFile1 = new File(AppInfo2.recordingDir);
        File voiceFile2 = new File(AppInfo2.d1NormWavPath);
        if (!voiceFile2.exists()) {
            voiceFile2 = new File(AppInfo2.d1WavPath);
        }
        Logger.debug("Audio: init concat WAVs");
        // The converted beat and voice one are combined at voice one's offset into the prepared
        // file, with the recording folder passed as the first argument.
        result = audioProcessor.concatWav(voiceFile1, convertedWavFile, voiceFile2, destination, (int) mixingCallback.getVoiceOffset(0));
        if (result == null || !result.isSuccess()) {
            final String errorText = result != null ? result.getError() : "errorNull";
            Logger.warn("Audio: concatWAVs failed: %s", errorText);
            if (errorText.contains("space left on device")) {
                if (isAdded()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showMessage(R.string.message_low_disk_space, false);
                        }
                    });
                }
                final String msg = AppInfo2.buildDebugInfo("", "Low space", "");
                Logger.logException(new Exception(msg));
            }
            return false;
        }
        // The intermediate beat WAV is removed only after a successful concat.
        convertedWavFile.delete();

        Logger.debug("Audio: init end");
        Logger.info("InitConversion done with success");

        return true;
    }


    /**
     * Starts the final mix in the background and immediately opens the description screen, so
     * mixing runs while the user fills it in; the result arrives through onMixFinished.
     */
    public void finishRecording() {
        if (isAdded()) {
            startMixTask();
            openTrackDescription();
        }
    }

    public final void openTrackDescription() {
        if (isAdded()) {
            // Stores in the current recording the effect mask of voice one's current effects, the
            // duration in ms, and whether voice 2 exists, then stacks the description screen over
            // mixing_root with a back-stack entry.
            Byte trackEffects = Effect.getMaskFromEffects(mixingCallback.getVoiceEffects(0, true));
            VoiceRecordingStore.getCurrentRecording().setEffectMask(trackEffects);
            VoiceRecordingStore.getCurrentRecording().setTrackDurationMs((long) totalDuration);
            VoiceRecordingStore.getCurrentRecording().setVoice2Recorded(voice2Recorded);

            Fragment uploadVocalsFragment = TrackDescrFragment.Companion.newInstance();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.mixing_root, uploadVocalsFragment, "TrackDescrFragment");
            fragmentTransaction.addToBackStack(null);
            // commitAllowingStateLoss avoids an exception when state is already saved, but the
            // transaction may then be lost.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public final void showSurvey() {
        if (!isAdded()) {
            return;
        }
        DialogHelper.showFragmentDialog(getChildFragmentManager(), RecordingSurveyDialogFragment.newInstance());
    }

    public final void startMixTask() {
        if (!isAdded()) {
            return;
        }
        // The engine is released first so playback stops. Any earlier mix is then cancelled, and
        // the new MixTask queues behind pending executor work.
        stopPlayback();

        cancelMixTask();

        mixTask = new MixTask();
        mixFuture = executor.submit(mixTask);
    }

    public void cancelMixTask() {
        if (mixFuture != null) {
            // cancel(true) interrupts the running task; a MixTask interrupted while waiting for
            // preparation ends without reporting.
            mixFuture.cancel(true);

            if (mixTask != null) {
                mixTask.cancel(true);
            }
        }
    }

    /**
     * Setting voice 1 also sets the default beat gain: 0.7 with a headset and 0.5 without, which
     * is progress 14 or 10. Volumes stored in the recording override both. Setting voice 2 changes
     * only its own bar.
     */
    public final void setVolumeGainFor(int voiceNumber, double gain) {
        if (voiceNumber == 1) {
            changeVolumeProgressFromGain(1, gain);
            changeVolumeProgressFromGain(0, 0.7f - (headsetUsed ? 0.0f : 0.2f));
        } else if (voiceNumber == 2) {
            changeVolumeProgressFromGain(2, gain);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Implemented by the host activity. Voice indices i are 0 and 1, setRecordState receives 1 or
     * 2, and seekVoice receives a voice number with an offset.
     */
    public interface MixingCallback {
        float getVoiceOffset(int i);

        void setEffects(int i, List<FxVoiceParams> effects);

        List<FxVoiceParams> getDefaultEffects(int i);

        void setRecordMode(int mode);

        void onMixFinished(boolean success, long elapsedTime);

        void onNextClicked();

        List<FxVoiceParams> getVoiceEffects(int i, boolean current);

        void setRecordState(int state);

        void seekVoice(int voiceNumber, long seconds);
    }

    /**
     * Submitted first from onViewCreated. It deletes both beat files so initAudio always converts
     * afresh instead of reusing a prepared beat, and its main-looper handler carries the
     * disk-space toasts.
     */
    public class PreparationTask implements Callable<Boolean> {
        public Handler mainHandler;
        public FfmpegAudioProcessor audioProcessor;

        public PreparationTask() {
            mainHandler = new Handler(Looper.getMainLooper());
            audioProcessor = new FfmpegAudioProcessor(BattleMeApplication.getAppContext());
        }

        @Override
        public Boolean call() {
            new File(AppInfo2.beatWavPath).delete();
            new File(AppInfo2.beatPreparedPath).delete();
            return initAudio(audioProcessor, mainHandler);
        }
    }

    /**
     * Builds the final track. It waits for beat preparation, renders each voice with its effects,
     * and mixes beat, voice one and an optional voice two into the final track path at their
     * offsets and volumes.
     */
    public class MixTask implements Callable<Boolean> {
        public Handler handler;
        public FfmpegAudioProcessor audioProcessor;
        public long startTime;

        public MixTask() {
            handler = new Handler(Looper.getMainLooper());
            audioProcessor = new FfmpegAudioProcessor(BattleMeApplication.getAppContext());
        }

        @Override
        public Boolean call() {
            boolean normalizeSuccess = false;
            elapsedTime = 0;
            startTime = SystemClock.elapsedRealtime();
            Exception error = null;
            // The executor has one thread, so the preparation task has run before this task
            // starts; get() returns its result at once or throws if it failed. An interruption of
            // this thread also lands here.
            if (preparationFuture != null) {
                try {
                    normalizeSuccess = preparationFuture.get();
                } catch (Exception e) {
                    error = e;
                }
            } else {
                // Without a preparation task, the beat is prepared here, and an existing prepared
                // file is reused.
                normalizeSuccess = initAudio(audioProcessor, handler);
            }
            if (!normalizeSuccess) {
                onPostExecute(false, error);
                return false;
            }
            Logger.info("Audio: final start");
            File beatFile = new File(AppInfo2.beatPreparedPath);
            // Voice one is rendered with its effects; a null result falls back to the normalized
            // or raw take.
            File voice1File = renderVoiceFile(1);
            Logger.info("Audio: final save file with effect");

            if (voice1File == null) {

                voice1File = new File(AppInfo2.d1NormWavPath);
                if (!voice1File.exists()) {
                    voice1File = new File(AppInfo2.d1WavPath);
                }
            }
            // Volumes and offsets are read at mix time from the seek bars and the host.
            float beatVolume = getVolumeFactorFromProgress(0, beatVolumeSeek.getProgress());
            float voice1Volume = getVolumeFactorFromProgress(1, voice1VolumeSeek.getProgress());
            float voice1Offset = mixingCallback.getVoiceOffset(0);

            File voice2File = null;
            float voice2Volume = 0;
            float voice2Offset = 0;
            if (voice2Recorded) {
                voice2File = renderVoiceFile(2);
                Logger.info("Audio: final save file 2 with effect");
                if (voice2File == null) {

                    voice2File = new File(AppInfo2.d2NormWavPath);
                    if (!voice2File.exists()) {
                        voice2File = new File(AppInfo2.d2WavPath);
                    }
                }
                voice2Offset = mixingCallback.getVoiceOffset(1);
                voice2Volume = getVolumeFactorFromProgress(2, voice2VolumeSeek.getProgress());
                Logger.info("Audio: final trim start offset back vocal");
            }

            // Any earlier output at the final track path is removed before mixing.
            File videoFile = new File(VoiceRecordingStore.getCurrentRecording().getFinalTrackPath());
            if (videoFile.exists()) {
                videoFile.delete();
            }
            boolean success = AudioMixer.mixTracks(beatFile, 0L, beatVolume, voice1File, (long) voice1Offset,
                    voice1Volume, videoFile, voice2File, (long) voice2Offset, voice2Volume);
            Logger.info("Audio: final end");

            onPostExecute(success, null);

            // Returns true whenever mixing ran; whether it worked is passed only to onPostExecute.
            return true;
        }

        /**
         * A failure caused by interruption, as when the task is cancelled, is dropped silently.
         * Otherwise, if the fragment is still attached, elapsedTime is measured and the result
         * goes to the host on the main thread through the fragment's mainHandler.
         */
        public final void onPostExecute(final boolean success, Exception e) {
            Logger.info("final mixing: onPostExecute success %s, error %s", success ? "true" : "false", e != null ? e.toString() : "null");

            if (!success && e instanceof InterruptedException) {
                Logger.info("final mixing: onPostExecute Interrupted");

                return;
            }

            if (MixingFragment.this.isAdded()) {
                long stopTime = SystemClock.elapsedRealtime();
                elapsedTime = stopTime - startTime;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mixingCallback != null) {
                            mixingCallback.onMixFinished(success, elapsedTime);
                        }
                        // The MIXED metric is sent only after a successful mix, online, outside
                        // onboarding, and for beats that are not custom. Its response is
                        // ignored.
                        if (success && isAdded() && NetworkUtil.isConnected() && !VoiceRecordingStore.getCurrentRecording().isOnboarding()) {
                            if (!BeatFileCache.isCustomBeatId(beatId)) {
                                BeatMetricsRequest beatMetricsRequest = new BeatMetricsRequest(BeatMetricsRequest.State.MIXED);
                                WebApiManager.getApi().setBeatMetrics(beatId, beatMetricsRequest,
                                        new ApiCallback<Void>() {
                                            @Override
                                            public void onSuccess2(Void result, Response response) {
                                            }

                                            @Override
                                            public void onError(ErrorResponse errorResponse, RetrofitError retrofitError) {
                                            }
                                        });
                            }
                        }
                    }
                });
            }
        }

        public void cancel(boolean cleanup) {
        }
    }
}
