/*
 * Drives one ExoPlayer instance for playback items. playItem resolves a path for the item's kind,
 * stops the current playback and prepares a media source. It picks the MY_TRACKS cache when the
 * item is a track owned by the signed-in user. playerListener turns player state changes into
 * PlaybackListener callbacks, reporting onReady once per start through playbackStarted, which stop
 * resets. release drops the player, context and listener, after which the methods that check for a
 * null player do nothing.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.zenratra.battleme.v2.model.AuthBaseModel;
import com.zenratra.battleme.v2.model.DraftItem;
import com.zenratra.battleme.v2.model.PlaybackItem;

import java.io.File;

/**
 * Wraps one SimpleExoPlayer, picks a source and cache for each item, and forwards state changes to
 * a single listener.
 */
public class PlayerController {
    public SimpleExoPlayer player;
    public Uri currentUri;
    public Context context;
    public PlaybackListener listener;
    public PlaybackItem currentItem;
    public boolean playbackStarted;
    public boolean playWhenReady = true;

    public PlayerController(Context context) {
        this.context = context;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The player is created here, so each controller owns one player from construction until
        // release.
        initPlayer();
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public final void initPlayer() {
        player = ExoCacheManager.createPlayer(context);
        player.addListener(playerListener);
    }

    public final void preparePlayer(Uri uri, boolean currentUsersTrack) {
        // MY_TRACKS is used only when the caller flags the track as the user's own; every other
        // item shares the GENERAL cache.
        ExoCacheManager.CacheType cacheType = (currentUsersTrack ? ExoCacheManager.CacheType.MY_TRACKS : ExoCacheManager.CacheType.GENERAL);
        MediaSource mediaSource = ExoCacheManager.createMediaSource(uri, cacheType);
        // The controller's flag is applied before prepare, so the new source starts playing or
        // stays paused accordingly; setPlayWhenReady alone doesn't touch a player that is already
        // prepared.
        player.setPlayWhenReady(playWhenReady);
        player.prepare(mediaSource);
    }

    public long getCurrentPosition() {
        // Returns 0 after release instead of reaching into a null player.
        return player != null ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    // playback state 4: ended
    public boolean isEnded() {
        return player.getPlaybackState() == 4;
    }

    // playback state 3: ready
    public boolean isPlayingNow() {
        // Ready is not enough: playWhenReady must also be set, so a ready but paused player gives
        // false.
        return player != null && player.getPlaybackState() == 3 && player.getPlayWhenReady();
    }

    // playback state 3: ready, 2: buffering
    public boolean isActive() {
        // Counts buffering as active too: state 2 with playWhenReady true gives true here, while
        // isPlayingNow gives false.
        return player != null && (player.getPlaybackState() == 3 || player.getPlaybackState() == 2) && player.getPlayWhenReady();
    }

    public boolean hasStarted() {
        return playbackStarted;
    }

    // playback state 2: buffering
    public boolean isBuffering() {
        return player.getPlaybackState() == 2;
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void playItem(final PlaybackItem item, final PlaybackItem itemBeforeAdDisplayed) {
        // When an ad interrupted playback, the item from before the ad is played instead of the
        // one passed in.
        currentItem = itemBeforeAdDisplayed != null ? itemBeforeAdDisplayed : item;
        String path;
        // The path is chosen by kind in this order: a local track's file path, a beat's preview
        // URI, a draft's local file if it still exists on disk (else its remote path), and
        // otherwise the item's remote URL.
        if (currentItem.isLocalTrack()) {
            path = currentItem.getTrackWrapper().getLocalTrack().getFilePath();
        } else if (currentItem.isBeat()) {
            path = BeatPreviewUrlKt.getPreviewUri(currentItem.getBeat());
        } else if (currentItem.isDraft()) {
            DraftItem draft = currentItem.getDraft();
            path = draft.getMediaLocalPath() != null && new File(draft.getMediaLocalPath()).exists()
                    ? draft.getMediaLocalPath()
                    : draft.getMediaRemotePath();
        } else                path = currentItem.getRemoteUrl();

        Logger.debug("prepare: %s", path);
        // Stops and rewinds the current source and clears playbackStarted, so the next ready state
        // fires onReady again.
        stop();
        AuthBaseModel user;
        // True only for a track whose user is non-null and has the signed-in user's id; other
        // kinds, or a track with no user, use the general cache.
        boolean currentUserTrack = (currentItem.isTrack()
                && ((user = currentItem.getCurrentTrack().getUser()) != null && (user.getUserId() == UserSession.getUserId())));
        playUri(path, currentUserTrack);
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        context = null;
        listener = null;
    }

    public void stop() {
        if (player != null) {
            player.stop();
            // Rewinds to the start after stopping.
            player.seekTo(0);
        }
        playbackStarted = false;
    }

    public void resume() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void seekTo(long position) {
        player.seekTo(position);
    }

    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public final void playUri(String path, boolean currentUsersTrack) {
        // A null or empty path leaves currentUri and the player as they were, so after playItem's
        // stop the player just stays stopped.
        if (player != null && !TextUtils.isEmpty(path)) {
            currentUri = Uri.parse(path);
            Logger.debug("play uri: %s", currentUri);
            preparePlayer(currentUri, currentUsersTrack);
        }
    }

    public Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Logger.debug("change state: %d", playbackState);
            switch (playbackState) {
                case 3: { // ready
                    // onReady fires once per start because playbackStarted stays true until stop
                    // clears it. onResumed and onPaused follow every ready-state change: pausing
                    // and resuming one item gives onReady, onResumed, onPaused, onResumed.
                    if (!playbackStarted) {
                        playbackStarted = true;
                        if (listener != null) {
                            listener.onReady();
                        }
                    }

                    if (listener != null) {
                        if (playWhenReady) {
                            listener.onResumed();
                        } else {
                            listener.onPaused();
                        }
                    }
                    break;
                }

                case 4: { // ended
                    if (listener != null) {
                        listener.onEnded();
                    }
                    break;
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Logger.error("onPlayer error: %s | %s", currentItem != null ? currentItem.toString() : "null", error);
            if (listener != null) {
                // Every player error reaches the listener as onError(-1, -1); the exception itself
                // only goes to the log.
                listener.onError(-1, -1);
            }
        }

        @Override
        public void onPositionDiscontinuity(int repeatMode) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }
    };

    public void stopPlayer() {
        // Unlike stop, this neither rewinds nor clears playbackStarted, so a later ready state
        // won't fire onReady again.
        if (player != null) player.stop();
    }

    /**
     * Callbacks driven by playerListener; this class always passes -1 for both onError arguments.
     */
    public interface PlaybackListener {
        void onReady();

        void onEnded();

        void onResumed();

        void onPaused();

        void onError(int what, int extra);
    }

    /**
     * Supplies no-op resume and pause callbacks, so subclasses need to implement only onReady,
     * onEnded and onError.
     */
    public static abstract class EmptyPlaybackListener implements PlaybackListener {

        @Override
        public void onResumed() {

        }

        @Override
        public void onPaused() {

        }

    }
}
