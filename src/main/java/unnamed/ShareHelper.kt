package unnamed

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.share.BranchFeature
import io.branch.referral.Branch
import java.io.File
import java.io.FileOutputStream

/**
 * Shares app content through the system chooser: a link made by DeepLinkHelper (Branch) in the
 * feature's share text, with a file or a picture attached where there is one.
 *
 * The instance form shares a hashtag from a fragment: the listener's onFinish marks the start, and
 * onRestoreState(true) the return from the chooser (handleActivityResult).
 */
class ShareHelper(
    private var fragment: Fragment?,
    private val hashTag: String,
    private var listener: StateListener?
) {

    /** The end of a share: what was shared ("link", "file", "image") and how it went. */
    interface ShareCallback {
        fun onShared(shareApp: String, result: ShareResult)
    }

    fun share() {
        val activity = fragment?.activity ?: return
        listener?.onFinish()
        DeepLinkHelper.generateLink("open/discovery", BranchFeature.INVITE_FRIENDS, Branch.BranchLinkCreateListener { url, _ ->
            val text = "#$hashTag " + shareText(BranchFeature.INVITE_FRIENDS, url)
            val started = fragment?.let {
                BattleMeIntent.startActivityFromFragment(activity, it, chooser(textIntent(text)), REQUEST_CODE_SHARE)
            } ?: false
            if (!started) listener?.onRestoreState(false, null)
        })
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_SHARE) {
            listener?.onRestoreState(true, null)
        }
    }

    fun release() {
        fragment = null
        listener = null
    }

    companion object {
        private const val REQUEST_CODE_SHARE = 7301

        /** Shares the profile link of a user. */
        @JvmStatic
        fun shareProfile(activity: Activity?, userId: Int) {
            activity ?: return
            DeepLinkHelper.generateProfileLink(userId, Branch.BranchLinkCreateListener { url, _ ->
                val feature = if (userId == UserSession.getUserId()) BranchFeature.PROFILE_OWN else BranchFeature.PROFILE_OTHERS
                startChooser(activity, textIntent(shareText(feature, url)))
            })
        }

        @JvmStatic
        fun share(activity: Activity?, userId: Int) = shareProfile(activity, userId)

        /**
         * Invites friends to the app: shares the invite link, then hands the link (or the Branch
         * error) to the listener.
         */
        @JvmStatic
        fun inviteFriends(activity: Activity?, listener: Branch.BranchLinkCreateListener) {
            activity ?: return
            DeepLinkHelper.openInviteFriends(Branch.BranchLinkCreateListener { url, error ->
                if (url != null) startChooser(activity, textIntent(shareText(BranchFeature.INVITE_FRIENDS, url)))
                listener.onLinkCreate(url, error)
            })
        }

        /** Shares a media file (a draft's recording) with the invite-friends link. */
        @JvmStatic
        fun share(activity: Activity?, file: File, callback: ShareCallback?) {
            activity ?: return
            DeepLinkHelper.openInviteFriends(Branch.BranchLinkCreateListener { url, _ ->
                val started = startChooser(activity, fileIntent(activity, file, shareText(BranchFeature.INVITE_FRIENDS, url)))
                callback?.onShared("file", if (started) ShareResult.SHARED else ShareResult.FAILED)
            })
        }

        /** Shares the top list: the link to it with a picture of the view showing it. */
        @JvmStatic
        fun share(activity: Activity?, view: View?, callback: ShareCallback?) {
            activity ?: return
            DeepLinkHelper.generateTopUsersLink(Branch.BranchLinkCreateListener { url, _ ->
                val text = shareText(BranchFeature.TOP_USERS, url)
                val picture = view?.takeIf { it.width > 0 && it.height > 0 }?.let { snapshot(it) }
                val intent = if (picture != null) fileIntent(activity, picture, text) else textIntent(text)
                val started = startChooser(activity, intent)
                callback?.onShared(if (picture != null) "image" else "link", if (started) ShareResult.SHARED else ShareResult.FAILED)
            })
        }

        /** Shares a video made in the studio with the video-file link. */
        @JvmStatic
        fun shareFile(activity: Activity?, file: File) {
            activity ?: return
            DeepLinkHelper.generateVideoFileLink(Branch.BranchLinkCreateListener { url, _ ->
                startChooser(activity, fileIntent(activity, file, shareText(BranchFeature.VIDEO_FILE, url)))
            })
        }

        /** Shares the link of a feed item (track, battle, photo or another item). */
        @JvmStatic
        fun shareFeed(context: Context?, feed: Feed) {
            context ?: return
            val uid = feed.uid ?: return
            val feature = when (feed) {
                is Track -> BranchFeature.SOLO_VIDEO
                is Battle -> BranchFeature.BATTLE_VIDEO
                is Photo -> BranchFeature.PHOTO
                else -> BranchFeature.INVITE_FRIENDS
            }
            DeepLinkHelper.generateFeedItemLink(uid, feature, Branch.BranchLinkCreateListener { url, _ ->
                startChooser(context, textIntent(shareText(feature, url)))
            })
        }

        /** With no link (Branch failed) the text is shared without it. */
        private fun shareText(feature: BranchFeature, url: String?): String =
            TextUtils2.getStringFormatted(feature.shareTextTemplateResId, url ?: "")

        private fun textIntent(text: String) = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }

        /** The authority the manifest gives the app's FileProvider. */
        private fun fileProviderAuthority(context: Context): String =
            context.packageManager.getProviderInfo(ComponentName(context, FileProvider::class.java), 0).authority

        private fun fileIntent(context: Context, file: File, text: String): Intent {
            val uri: Uri = FileProvider.getUriForFile(context, fileProviderAuthority(context), file)
            val mimeType = when (file.extension.lowercase()) {
                "mp4" -> "video/mp4"
                "png" -> "image/png"
                "jpg", "jpeg" -> "image/jpeg"
                else -> "audio/*"
            }
            return Intent(Intent.ACTION_SEND).apply {
                type = mimeType
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_TEXT, text)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }

        private fun chooser(intent: Intent): Intent = Intent.createChooser(intent, null)

        private fun startChooser(context: Context, intent: Intent): Boolean = BattleMeIntent.startIntent(context, chooser(intent))

        private fun snapshot(view: View): File? = try {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File(view.context.cacheDir, "share_top.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file
        } catch (e: Exception) {
            Logger.logError(e, "share: snapshot failed")
            null
        }
    }
}
