/*
 * Blocks one user through the API directly as the signed-in user, then unblocks them from the
 * blocked-users screen. The test checks both the live list and a freshly opened one.
 */
package com.zenratra.battleme.fragment.settings.block

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback

@RunWith(RobolectricTestRunner::class)
class BlockedUsersActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    private fun open(): RecyclerView {
        val list = AppHost.launch(BlockedUsersActivity::class.java).findViewById<RecyclerView>(R.id.rvUsers)
        // Layout gives the RecyclerView its rows so row 0 can be clicked.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return list
    }

    @Test
    fun unblockUser() {
        val troll = AppHost.signUp("troll")
        val me = AppHost.signUp("mc")
        // Both callbacks are empty, so a failed block only shows up as the itemCount assertion
        // below failing.
        WebApiManager.getApi().addUserToBlockList(me, troll, object : ApiCallback<Void>() {
            override fun onSuccess2(t: Void?, response: Response) {}
            override fun onError(response: ErrorResponse?, e: RetrofitError?) {}
        })
        AppHost.settle()

        val list = open()
        assertEquals(1, list.adapter!!.itemCount)
        // A tap on the row asks for confirmation; the positive button unblocks.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        // The current list drops the row, and a fresh launch, which reloads from the backend,
        // shows none either.
        assertEquals(0, list.adapter!!.itemCount)
        // the backend no longer holds the block
        assertEquals(0, open().adapter!!.itemCount)
    }
}
