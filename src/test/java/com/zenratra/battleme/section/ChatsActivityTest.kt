/*
 * The first test walks a flow across three activities. The chat list asks for a user picker for a
 * result, and the test launches the picker and taps the first user. It then hands the picker's
 * result back to the chat list, which starts the messages screen. The second test checks the list
 * adapter alone, without the backend.
 */
package com.zenratra.battleme.section

import android.app.Activity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.chat.ChatsFragment
import com.zenratra.battleme.section.feed.call
import com.zenratra.battleme.v2.model.Chat
import com.zenratra.battleme.v2.model.rest.response.GetChatsResponse
import com.zenratra.battleme.v2.model.rest.response.GetMessagesResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import com.zenratra.battleme.v2.ui.activity.chat.MessagesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import unnamed.ChatListAdapter

@RunWith(RobolectricTestRunner::class)
class ChatsActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun startsPrivateChatWithPickedUserAndWrites() {
        AppHost.signUp("mate")
        AppHost.signUp("me")
        val chats = AppHost.launch(ChatsActivity::class.java)
        // The create action goes straight to the fragment's onOptionsItemSelected with a
        // RoboMenuItem carrying its id.
        chats.supportFragmentManager.fragments.filterIsInstance<ChatsFragment>().single()
            .onOptionsItemSelected(RoboMenuItem(R.id.action_chat_create))
        val request = shadowOf(chats).nextStartedActivityForResult
        val picker = AppHost.launch(Class.forName(request.intent.component!!.className).asSubclass(Activity::class.java), request.intent)
        val users = picker.findViewById<RecyclerView>(R.id.rvUsers)
        // Picking a row must finish the picker with a result.
        users.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(picker.isFinishing)
        // Robolectric does not pass results between activities, so the picker's result code and
        // data are handed back to the chat list by hand.
        shadowOf(chats).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        AppHost.settle()

        val chat = AppHost.follow(chats) as MessagesActivity
        chat.findViewById<EditText>(R.id.etComment).setText("yo mate")
        chat.findViewById<android.view.View>(R.id.btnSend).performClick()
        AppHost.settle()
        // The backend is the check: the user's only chat must hold just the sent text.
        val list = call<GetChatsResponse> { WebApiManager.getApi().getChats(0, it) }!!
        val messages = call<GetMessagesResponse> { WebApiManager.getApi().getMessages(list.chats!!.single().uid, 20, null, null, null, it) }!!
        assertEquals(listOf("yo mate"), messages.messages!!.map { it.text })
    }

    @Test
    fun deletedChatIsNotListed() {
        val adapter = ChatListAdapter()
        adapter.submitList(listOf(Chat().apply { uid = "a" }, Chat().apply { uid = "b"; isDeleted = true }))
        // Only the chat not marked deleted remains among the adapter's items.
        assertEquals(listOf("a"), (0 until adapter.itemCount).map { adapter.getItem(it).uid })
    }
}
