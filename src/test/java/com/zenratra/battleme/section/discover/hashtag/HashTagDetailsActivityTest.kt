/*
 * Checks that the hashtag screen, opened through createIntent for the tag fire, lists only posts
 * whose title carries #fire. Both tracks come from the same signed-up user, so the untagged one is
 * left out because of its title alone.
 */
package com.zenratra.battleme.section.discover.hashtag

import com.zenratra.battleme.AppHost
import com.zenratra.battleme.fragment.uploadTrack
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HashTagDetailsActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun showsOnlyTaggedPosts() {
        AppHost.signUp("tagger")
        uploadTrack("Heat #fire")
        uploadTrack("Calm evening")
        // The tag is passed without its leading #.
        val screen = AppHost.launch(HashTagDetailsActivity::class.java, HashTagDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), "fire"))
        val texts = AppHost.texts(screen)
        assertTrue(texts.contains("Heat #fire"))
        assertFalse(texts.contains("Calm evening"))
    }
}
