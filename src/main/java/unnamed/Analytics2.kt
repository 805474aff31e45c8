package unnamed

import android.content.Context
import com.zenratra.battleme.v2.base.BaseFragment

/**
 * Analytics of what the user does: the actions that count towards engagement (a follow, an invite
 * sent, a draft saved, a chat message ...) and the screens shown.
 */
object Analytics2 {

    val instance: Analytics2
        get() = this

    /** The action was done from this fragment. */
    fun trigger(fragment: BaseFragment, flag: NotificationFlag) = trackEvent(fragment.context, flag, fragment.activity)

    /** The action was done; the context (or the activity) is where, when known. */
    fun trackEvent(context: Context?, flag: NotificationFlag, activity: Context?) {
        val where = (activity ?: context)?.javaClass?.simpleName
        AnalyticsLogger.logEventWithParams("action.done", "Action" to flag.name, "Screen" to where)
    }

    /** The fragment's screen was shown. */
    fun trackScreen(fragment: BaseFragment) {
        AnalyticsLogger.logEventWithParams("screen.show", "Screen" to fragment.getScreenName())
    }
}
