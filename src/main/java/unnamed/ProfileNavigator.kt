package unnamed

import android.content.Context
import android.view.View
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.profile.ProfileSection
import com.zenratra.battleme.v2.ui.activity.section.ProfileActivity

/**
 * Opens profiles: a user's profile screen (the current user's own one included), with the views
 * given as shared elements of the transition, or a section of the current user's profile tab.
 * A null context or user opens nothing.
 */
object ProfileNavigator {

    @JvmStatic
    fun openProfile(context: Context?, userId: Int, vararg views: View) {
        context ?: return
        BattleMeIntent.startIntent(context, ProfileActivity.createIntent(context, userId), *views)
    }

    @JvmStatic
    fun openProfile(context: Context?, user: User?, vararg views: View) {
        user ?: return
        openProfile(context, user.userId, *views)
    }

    @JvmStatic
    fun open(context: Context?, user: User?, vararg views: View) = openProfile(context, user, *views)

    @JvmStatic
    fun openSection(context: Context?, section: ProfileSection) = NavigationHelper.openProfileTab(context, section)
}
