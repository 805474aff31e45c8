/*
 * Exercises the comments screen for a track. Typing @ and a prefix fills a mention list, and
 * picking a candidate completes the name. Send posts the comment, and like and swipe-to-delete
 * then act on it. Results are read back through the web API with messages, not from the screen.
 */
package com.zenratra.battleme.v2.ui.activity.chat

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.uploadTrack
import com.zenratra.battleme.section.feed.call
import com.zenratra.battleme.v2.model.Message
import com.zenratra.battleme.v2.model.rest.request.SendMessageRequest
import com.zenratra.battleme.v2.model.rest.response.GetMessagesResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MessagesActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    /**
     * Fetches up to 20 messages under the uid; a null list becomes empty, and a missing reply
     * fails through !!.
     */
    private fun messages(parentUid: String) =
        call<GetMessagesResponse> { WebApiManager.getApi().getMessages(parentUid, 20, null, null, null, it) }!!.messages.orEmpty()

    @Test
    fun commentsWithMentionThenLikesAndDeletes() {
        AppHost.signUp("author")
        val track = uploadTrack("Cold verse")
        AppHost.signUp("fan")
        val screen = AppHost.launch(MessagesActivity::class.java, MessagesActivity.createIntent(RuntimeEnvironment.getApplication(), track.uid))
        val input = screen.findViewById<EditText>(R.id.etComment)
        input.append("@au")
        AppHost.settle()
        val mentions = screen.findViewById<RecyclerView>(R.id.rvMentions)
        // Measuring and laying out the list makes it bind view holders; without that,
        // findViewHolderForAdapterPosition returns null.
        mentions.measure(0, 0); mentions.layout(0, 0, 1000, 1000)
        mentions.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        input.append("nice bars")
        screen.findViewById<android.view.View>(R.id.btnSend).performClick()
        AppHost.settle()
        // Picking the candidate turned @au into @author followed by a space before nice bars was
        // appended.
        assertEquals(listOf("@author nice bars"), messages(track.uid!!).map { it.text })

        val list = screen.findViewById<RecyclerView>(R.id.rvChatMessages)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.ivLike).performClick()
        AppHost.settle()
        assertEquals(1, messages(track.uid!!).single().voteCount)

        // ItemTouchHelper keeps its callback in a private field, which is read here by reflection.
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
        // The helper attaches itself as an item decoration, so it is found among the list's
        // decorations.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        (swipe.get(helper) as ItemTouchHelper.Callback).onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        // Swiping left asked for confirmation, and the positive button deleted the comment.
        assertTrue(messages(track.uid!!).isEmpty())
    }

    @Test
    fun aSecondMentionInOneCommentOffersItsCandidates() {
        AppHost.signUp("kim")
        val track = uploadTrack("Cold verse")
        AppHost.signUp("cole")
        // A third user posts first on the track, and the final set includes that message.
        call<Message> { WebApiManager.getApi().sendMessage(SendMessageRequest(track.uid!!, "first"), it) }
        AppHost.signUp("fan")
        val screen = AppHost.launch(MessagesActivity::class.java, MessagesActivity.createIntent(RuntimeEnvironment.getApplication(), track.uid))
        val input = screen.findViewById<EditText>(R.id.etComment)
        val mentions = screen.findViewById<RecyclerView>(R.id.rvMentions)
        for (typed in listOf("@ki", "hey @co")) {
            // Appends one character at a time, as typing would, so each keystroke reaches the text
            // listeners.
            typed.forEach { input.append(it.toString()) }
            AppHost.settle()
            mentions.measure(0, 0); mentions.layout(0, 0, 1000, 1000)
            // Each round picks the first candidate; the second round must work after the first
            // mention is already in the text.
            checkNotNull(mentions.findViewHolderForAdapterPosition(0)) { "no candidates for $typed" }.itemView.performClick()
        }
        screen.findViewById<android.view.View>(R.id.btnSend).performClick()
        AppHost.settle()
        // The set ignores the order in which the API returns messages.
        assertEquals(setOf("first", "@kim hey @cole"), messages(track.uid!!).map { it.text }.toSet())
    }
}
