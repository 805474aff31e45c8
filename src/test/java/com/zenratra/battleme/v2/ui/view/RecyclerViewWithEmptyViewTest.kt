/*
 * Puts a RecyclerViewWithEmptyView and a TextView side by side in a FrameLayout of a bare
 * activity. The list gets a minimal adapter whose item count is a plain mutable field. The empty
 * view is registered before the adapter is set. The list is then removed and added back before an
 * insert is announced, so the test fails if the list stops following adapter changes after being
 * detached and re-attached.
 */
package com.zenratra.battleme.v2.ui.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The lists' empty text follows the adapter: shown for an empty adapter, hidden once items come, also after the list was re-attached. */
@RunWith(RobolectricTestRunner::class)
class RecyclerViewWithEmptyViewTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    private class Items : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Changing count alone tells the list nothing; only the notify call that follows it does.
        var count = 0
        override fun getItemCount() = count
        // Holders wrap bare Views, since only the empty view's visibility is checked.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }

    @Test
    fun emptyTextFollowsTheAdapter() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerViewWithEmptyView(activity)
        val empty = TextView(activity)
        val root = FrameLayout(activity).apply { addView(list); addView(empty) }
        activity.setContentView(root)
        list.setEmptyView(empty)
        val items = Items()
        list.adapter = items
        assertEquals(View.VISIBLE, empty.visibility)

        root.removeView(list)
        root.addView(list)
        items.count = 1
        // One item now exists and its insertion is announced, so the empty text must be gone.
        items.notifyItemInserted(0)
        assertEquals(View.GONE, empty.visibility)
    }
}
