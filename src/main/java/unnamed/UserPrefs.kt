/*
 * Opens the private user_prefs SharedPreferences lazily, on first access of prefs. It exposes two
 * values through UserPreference delegates: a completed-actions mask defaulting to 0L and a chat
 * message count defaulting to 0.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.zenratra.battleme.BattleMeApplication

object UserPrefs {
    val prefsName: String = "user_prefs"

    private val prefsDelegate: Lazy<SharedPreferences> = lazy {
        BattleMeApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }

    val prefs by prefsDelegate

    private val completedActionsPref = UserPreference("user_completed_actions", 0L)

    var userCompletedActionsMask: Long by completedActionsPref

    private val chatMessagesCountPref = UserPreference("user_chat_messages_count", 0)

    var userChatMessagesCount: Int by chatMessagesCountPref

}
