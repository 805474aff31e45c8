/*
 * Plays an uploaded track through PlaybackManager and the background playback service. It then
 * checks on the backend that listening past the play threshold counted one play. The service is
 * built from the very intent playTrack started, so it sees the same extras the app sent.
 */
package com.zenratra.battleme.v2.service

import com.zenratra.battleme.AppHost
import com.zenratra.battleme.fragment.uploadTrack
import com.zenratra.battleme.section.feed.call
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.rest.WebApiManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import unnamed.PlaybackManager
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainPlaybackMediaServiceTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun playsTrackInBackgroundAndCountsThePlay() {
        AppHost.signUp("singer")
        val track = uploadTrack("Long night")
        // The track's URL is given a length of 60 000 ms, longer than the 21 s the test advances.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        // the mini-player views of earlier tests' activities (never destroyed) still listen
        PlaybackManager.listeners.clear()
        PlaybackManager.playTrack(track)
        val start = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        // startCommand(0, 1) delivers that intent with no flags and start id 1.
        val service = Robolectric.buildService(MainPlaybackMediaService::class.java, start).create().startCommand(0, 1)
        AppHost.settle()
        assertEquals(PlaybackManager.PlaybackState.PLAY, PlaybackManager.state)
        // a play counts after 20 s of listening
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS)
        AppHost.settle()
        val played = call<Feed> { WebApiManager.getApi().getFeedByUid(track.uid, it) } as Track
        // The service is destroyed before the assertion, so it is torn down even when the count is
        // wrong.
        service.destroy()
        assertEquals(1, played.playbackCount)
    }
}
