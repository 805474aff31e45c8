/*
 * Central navigation for the app's screens, built on TaskStackBuilder so that a screen opened
 * directly, for example from a push, still has the main tab activity beneath it when the user goes
 * back. The build functions only assemble a stack and return it for the caller to start. The open
 * functions build a stack and start it at once, returning silently on a null context. The
 * BaseActivity extensions switch tabs in place and do nothing unless the receiver is a
 * MainTabActivity.
 */
package unnamed

import android.app.TaskStackBuilder
import android.content.Context
import android.os.Build
import android.os.Bundle

import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.FeedsFragment
import com.zenratra.battleme.section.ChatsActivity
import com.zenratra.battleme.section.DraftsActivity
import com.zenratra.battleme.section.auth.AuthActivity
import com.zenratra.battleme.section.discover.hashtag.HashTagDetailsActivity
import com.zenratra.battleme.section.draft.DraftsFragment
import com.zenratra.battleme.section.feed.FeedPreviewActivity
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.section.myactivity.MyActivityFragment
import com.zenratra.battleme.section.profile.profile.BaseProfileFragment
import com.zenratra.battleme.section.studio.beat.BeatsActivity
import com.zenratra.battleme.section.studio.beat.BeatsFragment
import com.zenratra.battleme.section.top.TopActivity
import com.zenratra.battleme.v2.base.BaseActivity
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.TabSection
import com.zenratra.battleme.v2.model.news.FeedSection
import com.zenratra.battleme.v2.model.profile.ProfileSection
import com.zenratra.battleme.v2.ui.activity.chat.MessagesActivity
import com.zenratra.battleme.v2.ui.activity.section.ProfileActivity

@Suppress("unused")
object NavigationHelper {

    /**
     * Navigation
     */
    fun buildProfileBackStack(context: Context, uid: String?): TaskStackBuilder {
        // Going back leads from messages to the chat list, then to the main tab on its profile
        // key.
        return TaskStackBuilder.create(context)
            .addNextIntent(MainTabActivity.buildIntent(context, "profile_key"))
            .addNextIntent(ChatsActivity.createIntent(context))
            .addNextIntent(MessagesActivity.createIntent(context, uid))
    }

    fun buildHashTagBackStack(context: Context, hashTag: String) = TaskStackBuilder.create(context)
            .addNextIntent(MainTabActivity.buildIntent(context, "discover_key"))
            .addNextIntent(HashTagDetailsActivity.createIntent(context, hashTag))

    /**
     * Here fromPush goes to the preview activity, whereas openFeedPreview passes it to the main
     * tab as wasDeepLinkHandled.
     */
    fun buildFeedPreviewBackStack(context: Context, uid: String?, fromPush: Boolean) = TaskStackBuilder.create(context)
            .addNextIntent(MainTabActivity.buildIntent(context, "feed_key"))
            .addNextIntent(FeedPreviewActivity.buildIntent(context, uid, fromPush))

    fun buildBeatsBackStack(context: Context) = TaskStackBuilder.create(context)
            .addNextIntent(MainTabActivity.buildIntent(context, "feed_key"))
            .addNextIntent(BeatsActivity.createIntent(context))

    fun buildTopBackStack(context: Context) = TaskStackBuilder.create(context)
            .addNextIntent(MainTabActivity.buildIntent(context, "discover_key"))
            .addNextIntent(TopActivity.createIntent(context))

    fun startAuth(
        context: Context?,
        clearTask: Boolean = false,
        clearTop: Boolean = false,
        startNewTask: Boolean = false
    ) {
        context ?: return

        // clearTask takes priority over clearTop, and startNewTask matters only together with
        // clearTop; with no flags the auth screen is started normally.
        if (clearTask) {
            BattleMeIntent.startClearTask(context, AuthActivity.createIntent(context, null))
        } else if (clearTop) {
            if (startNewTask) {
                BattleMeIntent.startNewTaskClearTop(context, AuthActivity.createIntent(context, null))
            } else {
                BattleMeIntent.startClearTop(context, AuthActivity.createIntent(context, null))
            }
        } else {
            BattleMeIntent.startIntent(context, AuthActivity.createIntent(context, null))
        }
    }

    fun openDiscoverStack(context: Context?) {
        context ?: return

        TaskStackBuilder.create(context)
            .addNextIntent(MainTabActivity.buildIntent(context, "discover_key"))
            .startActivities()
    }

    fun openDraftsStack(context: Context?, isMyDrafts: Boolean) {
        context ?: return

        TaskStackBuilder.create(context)
            .addNextIntent(MainTabActivity.buildIntent(context, "profile_key"))
            .addNextIntent(DraftsActivity.createIntent(context, DraftsFragment.createArguments(isMyDrafts)))
            .startActivities()
    }

    fun openProfileInvites(context: Context?, uid: String? = null, fromPush: Boolean = false) {
        context ?: return

        // The uid travels in the extra bundle under ARG_FEED_UID even when it is null.
        TaskStackBuilder.create(context)
            .addNextIntent(MainTabActivity.buildIntent(context, "profile_screen_invites_key", Bundle().apply {
                putString("ARG_FEED_UID", uid)
            }, fromPush))
            .startActivities()

    }

    fun openProfileTab(
        context: Context?,
        tab: ProfileSection = ProfileSection.BATTLES,
        profileUserId: Int = UserSession.getUserId(),
        fromPush: Boolean = false
    ) {
        context ?: return

        // BATTLES and INVITES map to their own main tab keys, and every other section falls back
        // to the plain profile key.
        TaskStackBuilder.create(context)
            .addNextIntent(MainTabActivity.buildIntent(context, when (tab) {
                ProfileSection.BATTLES -> "profile_screen_battles_key"
                ProfileSection.INVITES -> "profile_screen_invites_key"
                else -> "profile_key"
            }, wasDeepLinkHandled = fromPush))
            .apply {
                // The current user's profile is shown by the tab alone; another user's profile is
                // pushed on top of it.
                if (profileUserId != UserSession.getUserId()) addNextIntent(ProfileActivity.createIntent(context, profileUserId))
            }
            .startActivities()
    }

    fun openFeedPreview(context: Context?, uid: String?, fromPush: Boolean) {
        context ?: return

        TaskStackBuilder.create(context)
            .addNextIntent(MainTabActivity.buildIntent(context, "feed_key", wasDeepLinkHandled = fromPush))
            .addNextIntent(FeedPreviewActivity.buildIntent(context, uid))
            .startActivities()
    }

    fun openBeatDetails(context: Context?, id: Int?, fromPush: Boolean) {
        if (id == null) {
            // Just show beats list
            openBeats(context, fromPush = fromPush)
            return
        }

        // Push launches below API 21 show an alert instead of the recording flow; this check runs
        // before the context null check, so the dialog receives whatever context was passed.
        if (fromPush && Build.VERSION.SDK_INT < 21) {
            DialogHelper.showResAlertSimple(context, R.string.dialog_video_sdk_version_not_supported, android.R.string.ok, null)
            return
        }

        context ?: return

        // Only the id is known here, so the remaining Beat arguments are filled with empty or null
        // values.
        RecordingFlow.start(context, beat = Beat(id, "", null, true))
    }

    fun openBeats(context: Context?, args: Bundle? = null,  fromPush: Boolean = false) {
        if (fromPush && Build.VERSION.SDK_INT < 21) {
            DialogHelper.showResAlertSimple(context, R.string.dialog_video_sdk_version_not_supported, android.R.string.ok, null)
            return
        }

        // Push launches wrap the arguments with BeatsFragment.videoArgs; the null-context return
        // sits inside the argument list, after the SDK check.
        val intent = BeatsActivity.createIntent(context ?: return, if(fromPush) BeatsFragment.videoArgs(args) else args)
        BattleMeIntent.startIntent(context, intent)
    }

    /**
     * UI helpers
     */
    fun BaseActivity?.showDiscover() {
        (this as? MainTabActivity)?.showTab(TabSection.DISCOVER)
    }

    fun BaseActivity?.showFeed(feedSection: FeedSection) {
        val args = FeedsFragment.createArguments(feedSection)
        (this as? MainTabActivity)?.showTab(TabSection.FEED, args)
    }

    fun BaseActivity?.showMentions() {
        (this as? MainTabActivity)?.showTab(TabSection.MENTIONS, MyActivityFragment.createArguments(0))
    }

    fun BaseActivity?.showProfile(profileSection: ProfileSection) {
        // Invites are shown on the mentions tab rather than the profile tab, so the activity
        // arguments are merged into the profile arguments; showMentions passes a different
        // createArguments value.
        val args = BaseProfileFragment.factory.buildArguments(UserSession.getUserId(), profileSection = profileSection)
        val tabSection = when (profileSection) {
            ProfileSection.INVITES -> {
                args.putAll(MyActivityFragment.createArguments(1))
                TabSection.MENTIONS
            }
            else -> {
                TabSection.PROFILE
            }
        }

        (this as? MainTabActivity)?.showTab(tabSection, args)
    }

    fun BaseActivity?.showDiscoverTab() {
        (this as? MainTabActivity)?.showTab(TabSection.DISCOVER)
    }
}
