package com.zenratra.battleme.section.studio.beat

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.ui.activity.section.NotepadActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.BeatFileCache
import unnamed.BeatsAdapter
import unnamed.VoiceRecordingStore
import java.net.URL

/**
 * J37: a random battle in audio opens the beat picker; the user searches, favourites a beat and picks it: it is
 * downloaded and the notepad opens.
 */
@RunWith(RobolectricTestRunner::class)
class PickBeatTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        AppHost.settle()
    }

    @Test
    fun favouriteAndPickBeat_downloadsItAndOpensNotepad() {
        val me = AppHost.signUp("me")
        val main = AppHost.launch(MainTabActivity::class.java)
        click(main, R.id.ivTabAdd)
        click(main, R.id.containerOpponentRandom)
        val type = AppHost.follow(main)!!
        click(type, R.id.containerAudio)
        val beats = AppHost.follow(type) as BeatsActivity

        val page = beats.supportFragmentManager.fragments.first { it is BeatsFragment }
                .childFragmentManager.fragments.first { it is AllBeatsPageFragment } as AllBeatsPageFragment
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvBeats)
        val adapter = list.adapter as BeatsAdapter
        fun names() = (0 until adapter.itemCount).map { (adapter.getItem(it) as Beat).name }
        assertEquals(listOf("Night Walk", "Sunny Block", "Trap Lights", "Old Tape"), names())
        page.requireView().findViewById<SearchView>(R.id.searchView).setQuery("boom bap", false)
        AppHost.settle()
        assertEquals(listOf("Night Walk", "Old Tape"), names())
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        val beat = adapter.getItem(1) as Beat
        row.findViewById<View>(R.id.ivFavorite).performClick()
        AppHost.settle()
        assertTrue(URL("http://localhost:8765/beats/favorites/$me").readText().contains(beat.name!!))

        row.performClick()
        AppHost.settle(80)
        assertTrue(BeatFileCache.isCached(beat))
        assertEquals(beat.id, VoiceRecordingStore.currentRecording.beatId)
        assertEquals(BeatFileCache.getBeatPath(beat), VoiceRecordingStore.currentRecording.beatOriginalPath)
        assertEquals(NotepadActivity::class.java.name, shadowOf(beats).nextStartedActivity.component!!.className)
    }
}
