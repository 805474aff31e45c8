/*
 * Keeps a swipe flag and per-chat last-seen times in the private "chats" SharedPreferences, which
 * are opened lazily from the application context. Last-seen entries are keyed by chat uid, and
 * clearAll erases them together with the flag.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.v2.model.Chat

object ChatPrefs {

    val prefs: SharedPreferences by lazy {
        BattleMeApplication.getAppContext().getSharedPreferences("chats", Context.MODE_PRIVATE)
    }

    private const val SP_KEY_SWIPE_ANY_ENABLED = "SP_KEY_SWIPE_ANY_ENABLED"

    fun setSwipeAnyEnabled(isEnabled: Boolean) {
        prefs.edit().putBoolean(SP_KEY_SWIPE_ANY_ENABLED, isEnabled).apply()
    }

    fun isSwipeAnyEnabled(): Boolean {
        return prefs.getBoolean(SP_KEY_SWIPE_ANY_ENABLED, false)
    }

    fun setLastSeenAt(chatUid: String, unixTimeStamp: Long) {
        prefs.edit().putLong(chatUid, unixTimeStamp).apply()
    }

    fun isChatRead(chat: Chat): Boolean {
        // A chat never marked seen reads -1, so it counts as unread unless lastUpdatedAt is -1 or
        // less.
        return prefs.getLong(chat.uid, -1) >= chat.lastUpdatedAt
    }

    fun clearAll() {
        prefs.edit().clear().apply()
    }
}
