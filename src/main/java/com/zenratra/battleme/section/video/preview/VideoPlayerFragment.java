/*
 * Plays a PlaybackItem's remote video in ExoPlayer, optionally looping, with a title built from
 * its track, optional back and simple play/pause buttons, and play counting. onViewCreated calls
 * bindItem, which sets the title, creates and prepares the player with playWhenReady set, and
 * applies the control flags read from the arguments in onCreate. playerListener drives
 * trackProgress, a one-second polling loop. It reports a play attempt once the duration is known
 * and a counted view after a short video ends or after more than 20 seconds of playback. The
 * polling handler is cleared before the player is released in onDestroyView.
 */
package com.zenratra.battleme.section.video.preview;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.zenratra.battleme.R;
import com.zenratra.battleme.v2.base.BillingFragment;
import com.zenratra.battleme.v2.model.AuthBaseModel;
import com.zenratra.battleme.v2.model.PlaybackItem;
import com.zenratra.battleme.v2.model.Track;
import com.zenratra.battleme.v2.model.TrackKt;

import unnamed.AnalyticsTracker3;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.source.MediaSource;
import unnamed.Logger;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import unnamed.PlayCounterTracker;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.Player;
import unnamed.TextUtils2;
import unnamed.ToastHelper;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import unnamed.VideoPlayerBinding;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class VideoPlayerFragment extends BillingFragment {

    /**
     * Only this key is written by newInstance; onCreate reads the other keys with defaults false,
     * false, 0 and false when they are absent.
     */
    private static final String ARG_PLAYBACK_ITEM = "ARG_PLAYBACK_ITEM";
    private static final String ARG_HIDE_CONTROLS = "ARG_HIDE_CONTROLS";
    private static final String ARG_LOOP = "ARG_LOOP";
    private static final String ARG_EXOPLAYER_RESIZE_MODE = "ARG_EXOPLAYER_RESIZE_MODE";
    private static final String ARG_USE_SIMPLE_PLAY_PAUSE = "ARG_USE_SIMPLE_PLAY_PAUSE";

    /**
     * Polling interval of trackProgress. It is also added to playedMillis for each tick in which
     * playback advanced, so playedMillis counts ticks rather than exact elapsed time.
     */
    private static final int PROGRESS_DELAY = 1000;

    public VideoPlayerBinding binding;
    /**
     * Passed to ExtractorMediaSource as its event handler. handler runs the progress polling and
     * is the one cleared on buffering and on view destruction.
     */
    public Handler eventHandler;
    public Handler handler;

    public SimpleExoPlayer player;

    /**
     * Position seen on the previous poll, used to tell whether playback moved since then.
     */
    public long lastPosition;
    public long playedMillis;
    /**
     * Reset when playback ends, so a looped or replayed video can report a play attempt and a view
     * again.
     */
    public boolean playReported;
    public boolean skipReported;
    /**
     * Set true when playback ends and false when it becomes ready; a scheduled poll stops itself
     * while it is true.
     */
    public boolean isReady;

    public PlaybackItem item;
    public boolean hideControls;
    public boolean loop;
    public int resizeMode;
    public boolean useSimplePlayPause;

    public Player.EventListener playerListener = new Player.EventListener() {

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Logger.logError(error);
            ToastHelper.showTextRes(R.string.error_playing_video);
            resetActionBar();
        }

        @Override
        public void onPositionDiscontinuity(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        // Playback states are ExoPlayer's: 2 buffering, 3 ready, 4 ended. Ready restarts polling
        // from a clean handler, buffering stops it, and ended runs one final poll before resetting
        // the counters.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayButton();
            switch (playbackState) {
                case 4:
                    resetActionBar();
                    isReady = true;
                    // This last poll sees isReady true, so a video shorter than 20 seconds is
                    // counted as viewed here, and the poll it schedules stops at once. The report
                    // flags are cleared only afterwards.
                    trackProgress();
                    playReported = false;
                    skipReported = false;
                    playedMillis = 0;
                    break;
                case 2:
                    showCenterText();
                    handler.removeCallbacksAndMessages(null);
                    break;
                case 3:
                    resetActionBar();
                    handler.removeCallbacksAndMessages(null);
                    isReady = false;
                    trackProgress();
                    break;
            }
        }
    };


    /**
     * Does nothing without a player, an item or a nonzero current track id, and that early return
     * also ends the polling loop. Example: with playback advancing every second, playedMillis
     * reaches 21000 on the 21st moving tick and passes the 20000 threshold; exactly 20000 is not
     * enough.
     */
    public final void trackProgress() {
        if (player == null || item == null || item.getCurrentTrackId() == 0) {
            return;
        }

        long position = player.getCurrentPosition();
        long duration = player.getDuration();

        // Duration is not positive until ExoPlayer knows it, so the attempt is reported on the
        // first poll after that.
        if (duration > 0 && !playReported) {
            playReported = true;
            PlayCounterTracker.trackPlayAttempt(item);
        }

        // A tick counts only while play is requested and the position has moved past zero since
        // the last poll, so paused or stalled playback adds nothing.
        if (player.getPlayWhenReady() && lastPosition != position && position > 0) {
            playedMillis += PROGRESS_DELAY;
        }
        lastPosition = position;

        // a view counts once a short video has ended or 20 seconds have been played
        if (!skipReported && (isReady && duration < 20000 || playedMillis > 20000)) {
            // The condition above reads as (isReady and duration < 20000) or playedMillis > 20000;
            // skipReported keeps the same playback from being counted twice.
            skipReported = true;
            AnalyticsTracker3.INSTANCE.trackTournamentVideoWatch(false);
            PlayCounterTracker.trackPlay(item);
        }

        // Schedules the next poll. The runnable checks isReady when it runs, so ended playback
        // stops the loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isReady) {
                    return;
                }
                trackProgress();
            }
        }, PROGRESS_DELAY);
    }

    /**
     * Creates the player with adaptive track selection driven by a bandwidth meter and attaches
     * playerListener, so state changes reach the polling logic.
     */
    public final void initPlayer() {
        final DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getActivity());
        final AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        player = ExoPlayerFactory.newSimpleInstance(renderersFactory, new DefaultTrackSelector(trackSelectionFactory));
        player.addListener(playerListener);
    }

    /**
     * initPlayer runs before the null check, so a player exists even when there is no item; in
     * that case no media is prepared.
     */
    public final void preparePlayer() {
        showCenterText();

        initPlayer();

        if (item == null) {
            return;
        }

        // Builds a progressive media source for the item's remote URL, using "android" as the HTTP
        // user agent.
        final DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(getActivity(), null, new DefaultHttpDataSourceFactory("android", null));
        final DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        MediaSource videoSource = new ExtractorMediaSource(Uri.parse(item.getRemoteUrl()), mediaDataSourceFactory, extractorsFactory, eventHandler, null);

        if (loop) {
            // Without a loop count, the wrapped source repeats indefinitely.
            videoSource = new LoopingMediaSource(videoSource);
        }

        // Playback starts by itself once prepared; prepare resets the position but keeps the
        // player's state.
        player.setPlayWhenReady(true);
        player.prepare(videoSource, true, false);
        binding.playerView.setPlayer(player);
    }

    /**
     * Only the playback item goes into the arguments, so instances made here use the default
     * control flags.
     */
    public static VideoPlayerFragment newInstance(PlaybackItem playbackItem) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_PLAYBACK_ITEM, playbackItem);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            item = getArguments().getParcelable(ARG_PLAYBACK_ITEM);
            hideControls = getArguments().getBoolean(ARG_HIDE_CONTROLS, false);
            loop = getArguments().getBoolean(ARG_LOOP, false);
            resizeMode = getArguments().getInt(ARG_EXOPLAYER_RESIZE_MODE, 0);
            useSimplePlayPause = getArguments().getBoolean(ARG_USE_SIMPLE_PLAY_PAUSE, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        eventHandler = new Handler();
        handler = new Handler();

        binding = VideoPlayerBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Pending polls are removed before the player is released, so none of them runs against a
        // released player.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
        player.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing only clears playWhenReady; the player keeps its media and position.
        player.setPlayWhenReady(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts playback of the item from the arguments as soon as the view exists.
        bindItem(item);
    }

    /**
     * Wires the back and play/pause buttons and sets the title. The title comes from the battle
     * track at the wrapper's index or from the wrapped track, and stays empty unless the track has
     * a name or its user has a display name.
     */
    public final void bindTrackTitle() {
        binding.buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        binding.buttonPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips playWhenReady; the button's selected state follows through
                // updatePlayButton when the listener reports the state change.
                boolean isPlaying = !player.getPlayWhenReady();
                player.setPlayWhenReady(isPlaying);
            }
        });

        String title = "";
        if (item != null) {
            if (item.isBattle()) {
                Track track = item.getBattleWrapper().getBattle().getTracks().get(item.getBattleWrapper().getBattleTrackIndex());

                AuthBaseModel user = track.getUser();
                if (!TextUtils.isEmpty(track.getName()) || user != null && !TextUtils.isEmpty(user.getDisplayName())) {
                    title = TrackKt.getTrackCaptionWithUser(track, TextUtils2.getString2(R.string.track_empty_title));
                }
            } else if (item.isTrack()) {
                Track track = item.getTrackWrapper().getTrack();

                AuthBaseModel user = track.getUser();
                if (!TextUtils.isEmpty(track.getName()) || user != null && !TextUtils.isEmpty(user.getDisplayName())) {
                    title = TrackKt.getTrackCaptionWithUser(track, TextUtils2.getString2(R.string.track_empty_title));
                }
            }
        }
        binding.textTitle.setText(title);
    }

    public final void updatePlayButton() {
        // Also called from player callbacks, so it skips the view when the fragment is no longer
        // attached; selected means play is requested.
        if (!isAdded()) {
            return;
        }

        boolean playing = player != null && player.getPlayWhenReady();
        binding.buttonPlayPause.setSelected(playing);
    }

    /**
     * Replaces the item, then sets the title, prepares a new player for it and applies the control
     * flags.
     */
    public void bindItem(PlaybackItem item) {
        this.item = item;
        bindTrackTitle();
        preparePlayer();
        updateControlsVisibility();
    }

    public final void updateControlsVisibility() {
        // hideControls hides back and title while keeping their space, and turns off the player
        // view's built-in controller. The simple play/pause button appears only when requested and
        // starts unselected, and resizeMode goes to the player view as given.
        binding.buttonBack.setVisibility(hideControls ? View.INVISIBLE : View.VISIBLE);
        binding.textTitle.setVisibility(hideControls ? View.INVISIBLE : View.VISIBLE);
        binding.playerView.setUseController(!hideControls);
        binding.buttonPlayPause.setVisibility(useSimplePlayPause ? View.VISIBLE : View.GONE);
        binding.buttonPlayPause.setSelected(false);
        binding.playerView.setResizeMode(resizeMode);
    }
}
