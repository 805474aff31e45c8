/*
 * Signs up three users, then opens the suggestion list as the last one and follows a suggested
 * user. The test checks both the row's state and a fresh list from the backend.
 */
package com.zenratra.battleme.auth

import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SuggestFollowActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    private fun open(): RecyclerView {
        val list = AppHost.launch(SuggestFollowActivity::class.java, SuggestFollowActivity.createIntent(RuntimeEnvironment.getApplication()))
            .findViewById<RecyclerView>(R.id.recyclerView)
        // Without a measure and layout pass the RecyclerView has no child rows, so
        // findViewHolderForAdapterPosition would return null and the !! calls below would throw.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return list
    }

    private fun RecyclerView.names() = (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.widget.TextView>(R.id.tvName).text.toString() }

    @Test
    fun followSuggestedUser() {
        AppHost.signUp("bob")
        AppHost.signUp("cid")
        AppHost.signUp("amy")
        val list = open()
        // amy signed up last and is the current user, so only the other two are suggested, in no
        // fixed order, hence the set.
        assertEquals(setOf("bob", "cid"), list.names().toSet())

        val bob = list.names().indexOf("bob")
        list.findViewHolderForAdapterPosition(bob)!!.itemView.findViewById<android.view.View>(R.id.ivAction).performClick()
        AppHost.settle()
        assertEquals(true, list.findViewHolderForAdapterPosition(bob)!!.itemView.findViewById<android.view.View>(R.id.ivAction).isSelected)
        // followed users are no longer suggested
        assertEquals(listOf("cid"), open().names())
    }
}
