/*
 * Keeps Branch referral and deep-link state in AppPrefs, turns saved deep-link paths into app
 * navigation, and builds Branch share links. handleInitParams takes Branch's init parameters: it
 * records the first referral id and replaces the latest deep-link path. sendSignUpEvent later
 * reads that referral id. By default handleDeepLink reads the saved path and then clears it. The
 * generate functions build "open/user/…" and "open/feed_item/…" paths, the same shapes that
 * handleDeepLink parses, and tag each link with the current user id under the referral_id key that
 * handleInitParams reads.
 */
package unnamed

import android.content.Context
import com.google.gson.Gson
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.v2.base.BaseActivity
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.share.BranchFeature
import com.zenratra.battleme.v2.model.shop.PurchaseDto
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.util.LinkProperties
import org.json.JSONException
import org.json.JSONObject

object DeepLinkHelper {
    /**
     * Created on first use; only the purchase branch of handleDeepLink needs it.
     */
    val gson by lazy { Gson() }

    /**
     * handleInitParams writes this only while it reads null, so the first recorded referral is
     * kept across later link opens.
     */
    var initReferralId: String?
        @JvmStatic get() = AppPrefs.instance.getString("SP_KEY_INIT_REFERRAL_ID", null)
        set(value) = AppPrefs.instance.putString("SP_KEY_INIT_REFERRAL_ID", value)

    /**
     * Replaced on every handleInitParams call, even with null, and cleared by each handleDeepLink
     * call.
     */
    var latestDeeplinkPath: String?
        get() = AppPrefs.instance.getString("BRANCH_LATEST_DEEPLINK_PATH", null)
        set(value) = AppPrefs.instance.putString("BRANCH_LATEST_DEEPLINK_PATH", value)

    /**
     * org.json's getString throws when the key is absent; the catch turns that, and any other
     * failure, into null.
     */
    fun JSONObject.getStringOrNull(key: String): String? {
        return try {
            getString(key)
        } catch (e: Exception) {
            null
        }
    }

    fun handleInitParams(referringParams: JSONObject?, linkProperties: JSONObject?) {
        if (initReferralId == null) {
            // A missing key still stores a non-null value, so later launches do not replace it.
            val referringParamsJson = referringParams?.getStringOrNull("referral_id") ?: ""
            initReferralId = referringParamsJson
            Logger.e("Branch referral = $referringParamsJson")
        }

        // A null linkProperties or a missing key clears any earlier path, so a stale link is not
        // replayed.
        latestDeeplinkPath = linkProperties?.getStringOrNull("\$deeplink_path")
    }

    /**
     * A non-null id becomes the Branch identity; null logs the Branch session out.
     */
    @JvmStatic
    fun setUserIdentity(userId: String?) {
        if (userId != null) {
            Branch.getInstance(BattleMeApplication.getAppContext()).setIdentity(userId)
        } else {
            Branch.getInstance(BattleMeApplication.getAppContext()).logout()
        }
    }

    /**
     * The sign_up action is always sent; the referral id is attached to both the payload and the
     * request metadata only when it is non-empty.
     */
    fun sendSignUpEvent() {
        val referralId = initReferralId
        val payload = JSONObject()
        if (!referralId.isNullOrEmpty()) {
            // A failed put is ignored so that the event is still sent without the id.
            try {
                payload.put("referral_id", referralId)
            } catch (ignored: JSONException) {
            }
            Branch.getInstance(BattleMeApplication.getAppContext()).setRequestMetadata("referral_id", referralId)
        }
        Branch.getInstance(BattleMeApplication.getAppContext()).userCompletedAction("sign_up", payload)
    }

    /**
     * Returns true only when a branch navigates or starts a purchase; onHandled runs only in those
     * cases and before navigation. The saved path is cleared afterwards even when an explicit path
     * was passed, so a later default call returns false.
     */
    fun handleDeepLink(context: Context, deepLinkPath: String? = latestDeeplinkPath, onHandled: (() -> Unit)? = null): Boolean {
        val branch = Branch.getInstance(BattleMeApplication.getAppContext())
        val referringParams = branch.latestReferringParams
        Logger.e("Branch handle params = $referringParams")
        Logger.e("Branch handle params latest saved link = $deepLinkPath")

        // Example: "open/user/42" gives capture "42", then 42, and opens that profile;
        // "open/user/abc" fails toIntOrNull, leaves the run block with null and counts as not
        // handled.
        val handled = when {
            deepLinkPath == null -> false
            deepLinkPath.startsWith("open/feed_item/") -> run {
                // The capture takes everything after "feed_item/", slashes included; invite uids
                // open the profile invites screen and all others open the feed preview.
                val uid = Regex("feed_item/(.+)").find(deepLinkPath)?.groupValues?.getOrNull(1) ?: return@run null
                onHandled?.invoke()
                val invite = UidContentType.getContentTypeFromUid(uid) == UidContentType.INVITE
                if (invite) {
                    NavigationHelper.openProfileInvites(context, uid, true)
                } else {
                    NavigationHelper.openFeedPreview(context, uid, true)
                }
                true
            }
            deepLinkPath.startsWith("open/user/") -> run {
                val profileId = Regex("user/(.+)").find(deepLinkPath)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: return@run null
                onHandled?.invoke()
                NavigationHelper.openProfileTab(context, profileUserId = profileId, fromPush = true)
                true
            }
            // Always handled, even without a beat id. "open/studio/video/7" sets isVideo and
            // passes 7; a missing or non-numeric id passes null.
            deepLinkPath.startsWith("open/studio") -> {
                onHandled?.invoke()
                val isVideo = deepLinkPath.contains("video", ignoreCase = true)
                val regex = if (isVideo) "video/(.+)" else "audio/(.+)"
                val beatId = Regex(regex).find(deepLinkPath)?.groupValues?.getOrNull(1)
                NavigationHelper.openBeatDetails(context, beatId?.toIntOrNull(), isVideo)
                true
            }
            // Exact match ignoring case, so extra trailing segments fall through to else.
            deepLinkPath.equals("open/discovery", true) -> {
                onHandled?.invoke()
                NavigationHelper.openDiscoverStack(context)
                true
            }
            // The text after "purchase/" is parsed as PurchaseDto JSON. Bad JSON, a missing SKU, a
            // context that is not a BaseActivity, or no added BillingFragment all return false
            // without calling onHandled.
            deepLinkPath.startsWith("start/purchase", ignoreCase = true) -> run {
                val uid = Regex("purchase/(.+)").find(deepLinkPath)?.groupValues?.getOrNull(1) ?: return@run null
                val purchaseDto: PurchaseDto? = try {
                    gson.fromJson(uid, PurchaseDto::class.java)
                } catch (e: Exception) {
                    null
                }
                val sku = purchaseDto?.androidSku
                val activity = context as? BaseActivity
                // When several BillingFragments are added, the last one in the manager's list is
                // used.
                val fragment = activity?.supportFragmentManager?.fragments?.findLast { fragment ->
                    fragment.isAdded && fragment is BillingFragment
                }
                if (sku != null && fragment != null) {
                    onHandled?.invoke()
                    (fragment as? BillingFragment)?.buyProduct(sku)
                    true
                } else {
                    false
                }
            }
            else -> false
        }

        // Nullify latest deeplink
        latestDeeplinkPath = null
        // run blocks that exit early leave handled null, and this comparison maps that to false.
        return handled == true
    }

    fun openInviteFriends(listener: Branch.BranchLinkCreateListener) {
        generateUserLink(feature = BranchFeature.INVITE_FRIENDS, listener = listener)
    }

    fun generateProfileLink(userId: Int, listener: Branch.BranchLinkCreateListener) {
        // The link is tagged as the own-profile feature only when the id matches the signed-in
        // user.
        generateUserLink(userId, feature = if (userId == UserSession.getUserId()) BranchFeature.PROFILE_OWN else BranchFeature.PROFILE_OTHERS, listener)
    }

    fun generateTopUsersLink(listener: Branch.BranchLinkCreateListener) {
        generateUserLink(feature = BranchFeature.TOP_USERS, listener = listener)
    }

    fun generateVideoFileLink(listener: Branch.BranchLinkCreateListener) {
        // Uses the current user's profile path, so opening it lands on that profile.
        val videoPath = "open/user/" + UserSession.getUserId()
        generateLink(videoPath, feature = BranchFeature.VIDEO_FILE, listener = listener)
    }

    fun generateUserLink(
        userId: Int = UserSession.getUserId(),
        feature: BranchFeature = BranchFeature.PROFILE_OWN,
        listener: Branch.BranchLinkCreateListener
    ) {
        val deeplinkPath = "open/user/$userId"
        generateLink(deeplinkPath, feature = feature, listener = listener)
    }

    fun generateFeedItemLink(
        feedUid: String,
        feature: BranchFeature,
        listener: Branch.BranchLinkCreateListener,
        title: String? = null,
        description: String? = null,
        imageUrl: String? = null
    ) {
        val deeplinkPath = "open/feed_item/$feedUid"
        generateLink(deeplinkPath, feature, listener, title, description, imageUrl)
    }

    /**
     * The canonical identifier is the path, and indexing is public. Empty optional fields are left
     * unset. Branch delivers the short URL to listener, and $deeplink_path carries the path that
     * handleDeepLink later routes.
     */
    fun generateLink(
        deeplinkPath: String,
        feature: BranchFeature,
        listener: Branch.BranchLinkCreateListener,
        title: String? = null,
        description: String? = null,
        imageUrl: String? = null
    ) {
        val buo = BranchUniversalObject().apply {
            setCanonicalIdentifier(deeplinkPath)
            addKeyWords(arrayListOf("rap fame", "battleme", "battle", "me", "hip hop", "battle me", "beats", "rap maker", "community"))
            setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)

            if (title != null && title.isNotEmpty()) {
                setTitle(title)
            }
            if (description != null && description.isNotEmpty()) {
                setContentDescription(description)
            }
            if (imageUrl != null && imageUrl.isNotEmpty()) {
                setContentImageUrl(imageUrl)
            }
        }
        val linkProperties = LinkProperties().apply {
            setChannel("Android_application")
            setFeature(feature.feature)
            addControlParameter("\$deeplink_path", deeplinkPath)
            addControlParameter("referral_id", UserSession.getUserId().toString())
        }
        buo.generateShortUrl(BattleMeApplication.getAppContext(), linkProperties, listener)
    }
}
