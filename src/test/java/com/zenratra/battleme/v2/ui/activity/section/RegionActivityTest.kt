/*
 * Checks the region picker against the signed-in user's stored region. For a new user the list
 * holds seven entries with only the first one checked. After a tap on the third entry, the session
 * locale reads North America and a reopened screen checks that entry alone.
 */
package com.zenratra.battleme.v2.ui.activity.section

import android.widget.ListView
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.UserSession

@RunWith(RobolectricTestRunner::class)
class RegionActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun chooseRegion() {
        AppHost.signUp("mc")
        val controller = Robolectric.buildActivity(RegionActivity::class.java).setup()
        AppHost.settle()
        val list = controller.get().findViewById<ListView>(R.id.listRegion)
        assertEquals(7, list.adapter.count)
        // Exactly one index, 0, may be checked when the screen first opens.
        assertEquals(listOf(0), (0 until 7).filter { list.isItemChecked(it) })

        // a tap on another region, without unticking the first, picks that one
        list.performItemClick(null, 2, 2)
        // The locale is read only after the screen has been paused, stopped and destroyed.
        controller.pause().stop().destroy()
        AppHost.settle()
        assertEquals("North America", UserSession.getUserLocale())

        // the backend holds it: the screen checks it when opened again
        val again = AppHost.launch(RegionActivity::class.java).findViewById<ListView>(R.id.listRegion)
        assertEquals(listOf(2), (0 until 7).filter { again.isItemChecked(it) })
    }
}
