/*
 * Reaches the beat picker the way a user would: the add tab, a random opponent, then audio,
 * following each started activity with AppHost.follow. One test filters the All page by search,
 * favourites a row and picks it, then checks the file cache, the current recording in
 * VoiceRecordingStore and the notepad start. The other favourites two rows, reads the Favorite
 * page, and plays a preview through MainPlaybackMediaService. The server's beat records are read
 * over HTTP to confirm the favourites and play counts.
 */
package com.zenratra.battleme.section.studio.beat

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.service.MainPlaybackMediaService
import com.zenratra.battleme.v2.ui.activity.section.NotepadActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import unnamed.AudioConfig
import unnamed.BeatFileCache
import unnamed.BeatsAdapter
import unnamed.PlaybackManager
import unnamed.VoiceRecordingStore
import java.io.File
import java.net.URL

/**
 * A random battle in audio opens the beat picker; the user searches, favourites a beat and picks it: it is
 * downloaded and the notepad opens. Favourites show in their tab; a beat's preview plays.
 */
@RunWith(RobolectricTestRunner::class)
class PickBeatTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    /**
     * Each click is settled before the next view lookup.
     */
    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        AppHost.settle()
    }

    private fun openBeats(): BeatsActivity {
        val main = AppHost.launch(MainTabActivity::class.java)
        click(main, R.id.ivTabAdd)
        click(main, R.id.containerOpponentRandom)
        // The !! fails the test if the random-opponent tap started no activity.
        val type = AppHost.follow(main)!!
        click(type, R.id.containerAudio)
        return AppHost.follow(type) as BeatsActivity
    }

    /**
     * Beat pages live inside BeatsFragment, so they are found through its childFragmentManager,
     * and the reified type picks the page class.
     */
    private inline fun <reified T : BeatsPageFragment> page(beats: BeatsActivity) = beats.supportFragmentManager.fragments
            .first { it is BeatsFragment }.childFragmentManager.fragments.first { it is T } as T

    @Test
    fun favouriteAndPickBeat_downloadsItAndOpensNotepad() {
        val me = AppHost.signUp("me")
        val beats = openBeats()

        val page = page<AllBeatsPageFragment>(beats)
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvBeats)
        val adapter = list.adapter as BeatsAdapter
        fun names() = (0 until adapter.itemCount).map { (adapter.getItem(it) as Beat).name }
        // The four beats, in this order, come from the server's beat list, so a change to that
        // data fails here.
        assertEquals(listOf("Night Walk", "Sunny Block", "Trap Lights", "Old Tape"), names())
        page.requireView().findViewById<SearchView>(R.id.searchView).setQuery("boom bap", false)
        AppHost.settle()
        // The query "boom bap" keeps two of the four, so adapter position 1 below is Old Tape.
        assertEquals(listOf("Night Walk", "Old Tape"), names())
        // Both the row and the beat are taken at position 1 of the filtered list, so they refer to
        // the same item.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        val beat = adapter.getItem(1) as Beat
        row.findViewById<View>(R.id.ivFavorite).performClick()
        AppHost.settle()
        // The favourites record for this user is read directly from the server and must contain
        // the beat's name.
        assertTrue(URL("http://localhost:8765/beats/favorites/$me").readText().contains(beat.name!!))

        row.performClick()
        // Picking settles with 80, longer than the other steps, before the file cache and the
        // recording are checked.
        AppHost.settle(80)
        assertTrue(BeatFileCache.isCached(beat))
        // The picked beat becomes the current recording's beat, and its original path is the
        // cached file's path.
        assertEquals(beat.id, VoiceRecordingStore.currentRecording.beatId)
        assertEquals(BeatFileCache.getBeatPath(beat), VoiceRecordingStore.currentRecording.beatOriginalPath)
        assertEquals(NotepadActivity::class.java.name, shadowOf(beats).nextStartedActivity.component!!.className)
    }

    @Test
    fun favouritesShowInTheirTab_andABeatPreviewPlays() {
        AppHost.signUp("me")
        val beats = openBeats()
        val list = page<AllBeatsPageFragment>(beats).requireView().findViewById<RecyclerView>(R.id.rvBeats)
        // Rows 0 and 1 are favourited, so the Favorite page must hold exactly 2.
        for (position in 0..1) {
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.ivFavorite).performClick()
            AppHost.settle()
        }
        // Page 1 of viewPagerBeats is the favourites page.
        beats.findViewById<ViewPager>(R.id.viewPagerBeats).currentItem = 1
        AppHost.settle()
        assertEquals(2, page<FavoriteBeatsPageFragment>(beats).adapter!!.itemCount)

        // the device's media framework reads what the player opens: a file it can't fetch is a media error
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val uri = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
            val file = File.createTempFile("media", ".wav").apply { deleteOnExit(); writeBytes(URL(uri).readBytes()) }
            ShadowMediaPlayer.MediaInfo(AudioConfig.getMediaDuration(file), 0)
        }
        val beat = (list.adapter as BeatsAdapter).getItem(0) as Beat
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivPlayPause).performClick()
        // Drains the started services until the queue returns null and keeps the last one aimed at
        // MainPlaybackMediaService. That intent then starts the service by hand, because
        // Robolectric does not run started services on its own.
        val start = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
                .last { it.component?.className == MainPlaybackMediaService::class.java.name }
        val service = Robolectric.buildService(MainPlaybackMediaService::class.java, start).create().startCommand(0, 1)
        AppHost.settle(10)
        // Playing is checked in three places: the item and flag in PlaybackManager, and the
        // adapter's playerState.
        assertEquals(beat, PlaybackManager.currentItem?.beat)
        assertTrue(PlaybackManager.isPlaying)
        assertEquals(BeatsAdapter.PlayerState2.PLAYING, (list.adapter as BeatsAdapter).playerState)
        // The server's JSON for the beat must show a playCount starting with a digit from 1 to 9,
        // which means it is nonzero.
        assertTrue(URL("http://localhost:8765/beats/${beat.id}").readText().contains(Regex("\"playCount\":[1-9]")))
        // The service was built by the test itself, so the test destroys it.
        service.destroy()
    }
}
