/*
 * Records the app's analytics events, counters and user properties in Amplitude, and forwards
 * every event plus some properties to AnalyticsTracker4. Every event goes through logEvent, which
 * posts to Amplitude only when its isEnUsMixPanel flag is true but always forwards to
 * AnalyticsTracker4; logEventWithParams only turns pairs into the map it needs. User data takes
 * two routes: setUserProperty sends a user-properties object, while setIdentifyProperty and
 * incrementCounter build an Identify. One-time milestones such as first purchase, first share and
 * first follow are guarded by timestamps stored on AnalyticsTracker, which each method sets after
 * writing the milestone so later calls skip it. The shared Amplitude instance must be set up by
 * initAnalytics before events are logged.
 */
package unnamed

import android.app.Application
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.zenratra.battleme.v2.model.AuthBaseModel
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.news.Feed
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.json.JSONObject
import retrofit.RetrofitError

/**
 * Holds no state of its own; milestone timestamps live on AnalyticsTracker and the locale flag is
 * recomputed on each read.
 */
object AnalyticsTracker2 {

    // init
    fun initAnalytics(app: Application) {
        // Setup order matters: initialize must run before the foreground tracking, threshold and
        // opt-out calls on the same instance.
        val amplitude = Amplitude.getInstance()
        amplitude.initialize(app, "YOUR_AMPLITUDE_API_KEY")
        // Amplitude reads the app version from the package itself.
        amplitude.enableForegroundTracking(app)

        // Amplitude queues events and uploads them in a batch once six are pending.
        amplitude.setEventUploadThreshold(6)

        // Staging builds (the "stage" flavor) have tracking turned off on the
        // AnalyticsHolder side. AnalyticsTracker4 is not touched here.
        amplitude.setOptOut(isStagingBuild())

        // Restores the stored user id, so a session id of -1 or null leaves both trackers without
        // a user.
        setUserId(UserSession.getUserId())
    }

    // region App
    fun logAppOpen() {
        // Last Seen is overwritten on every open, then App Open is logged with no parameters.
        setUserProperty("Last Seen", Date().formatLA())
        logEventWithParams("App Open")
    }

    fun logAndroidStart() {
        // The same version string is stored as an Identify property, an AnalyticsTracker4 user
        // property and an event parameter, so all three match.
        val androidStartVersion = "1.0.4"
        setIdentifyProperty("Android Start Version", androidStartVersion)
        AnalyticsTracker4.setUserProperty("android_start_version", androidStartVersion)

        // The current UTC hour is formatted as yyyyMMddHH and parsed to a ten-digit Long so it can
        // be compared as a number; if parsing failed the value would be 0.
        val androidStartDate = SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date()).toLongOrNull() ?: 0L
        setIdentifyProperty("Android Start Date (yyyyMMddHH)", androidStartDate)
        AnalyticsTracker4.setUserProperty("android_start_date_number", androidStartDate)

        logEventWithParams("Android New User", "Start Version" to androidStartVersion)
    }
    // endregion

    // region User Auth
    fun setUserId(userId: Int?) {
        // -1 is treated like null, meaning no signed-in user, so both trackers get a null id; any
        // other id, e.g. 42, is passed on (as "42" for Amplitude).
        val userIdActual = if (userId == null || userId == -1) null else userId
        Amplitude.getInstance().apply {
            setUserId(userIdActual?.toString())
        }
        AnalyticsTracker4.setUserId2(userIdActual)
    }

    fun clearUserId() {
        setUserId(null)
    }

    fun setPremiumFlag(isPremium: Boolean) {
        // Sent to both trackers because isAlsoMixPanel is true.
        setUserProperty("Current Premium", isPremium, true)
    }

    fun logLogin(isNew: Boolean, user: AuthBaseModel, authType: AuthProvider) {
        // The user id is set first so the properties and events below are recorded for this user
        // rather than the previous one.
        setUserId(user.userId)

        // Save last login date
        val now = Date()
        val strNow = now.formatLA()

        // Overwritten on every login with the provider used this time, not only at sign-up.
        setIdentifyProperty("Registration Method", authType.provider.name)

        // Added to rather than set, so it counts logins over time.
        incrementCounter("Total Login")
        setUserProperty("Last Login", strNow)

        if (isNew) {
            val referralId = DeepLinkHelper.initReferralId
            // Invited? is true only when a non-empty referral id was captured from a deep link.
            setUserProperty("Invited?", !referralId.isNullOrEmpty(), true)
            setIdentifyProperty("Account Creation Date", strNow)

            // région CREATE ACCOUNT
            logEventWithParams("Sign up",
                    "Registration Method" to authType.provider.name,
                    "Account Creation Date" to strNow,
                    "Invited?" to !referralId.isNullOrEmpty()
            )
            // endregion
        }

        // Runs for both new and returning users.
        AnalyticsTracker4.trackAuth(isNew, authType)
    }

    fun logCancelPremium(timeFromPremiumBought: Long) {
        setIdentifyProperty("Cancel Premium", true)

        // Whole days since purchase, rounded down: 36 hours gives 1, while anything under 24 hours
        // gives 0 and is reported as -1.
        val durationStr = TimeUnit.MILLISECONDS.toDays(timeFromPremiumBought).toInt()
                .let { if (it <= 0) -1 else it }

        logEventWithParams("Cancel Premium", "Days to Cancel" to durationStr)
    }

    fun logBecomePremium() {
        setIdentifyProperty("Premium Bought at least once", true)

        // région BECOME PREMIUM
        if (AuthManager.registrationTimestamp > 0L && AnalyticsTracker.becomePremiumTimestamp < 0L) {
            // Reached only while a registration time is known and becomePremiumTimestamp is still
            // negative; storing the current time below stops later calls from overwriting these
            // properties.
            setIdentifyProperty("Date Become Premium", Date().formatLA())
            // Integer division by 86,400,000 ms per day floors the result: 3.5 days after
            // registration gives 3.
            setIdentifyProperty("Days to Become Premium", ((System.currentTimeMillis() - AuthManager.registrationTimestamp) / 86_400_000).toInt())
            AnalyticsTracker.becomePremiumTimestamp = System.currentTimeMillis()
        }

        // Logged on every call, unlike the one-time properties above.
        logEventWithParams("Become Premium", "Section" to AppSettings.contentSection.name)
        // endregion
    }
    // endregion - Users

    // region Send to Hot
    fun logSendToHot(feed: Feed, isBenjis: Boolean, isAfterUpload: Boolean, type: AutoShowType, hotBottomType: RemoteConfigManager.SendToHotConfig.HotBottomType?, hotTopType: RemoteConfigManager.SendToHotConfig.HotTopType?) {
        // Any feed other than Track or Battle returns here, so neither Send to Hot nor its design
        // event is logged.
        val contentType = when (feed) {
            is Track -> AnalyticsEvent.SOLO
            is Battle -> if (feed.isFeat) AnalyticsEvent.COLLAB else AnalyticsEvent.BATTLE
            else -> return
        }
        // Region and Section are read from the session and settings at call time; Paid? tells
        // benjis from money.
        logEventWithParams("Send to Hot",
                           "Region" to UserSession.getUserLocale(),
                           "Section" to AppSettings.sortOrder.name,
                           "Content Type" to contentType.name,
                           "Paid?" to (if (isBenjis) RewardType.BENJIS else RewardType.MONEY).name,
                           "After Upload?" to (if (isAfterUpload) YesNo3.YES else YesNo3.NO).name)
        // attempt is false and success true, so this logs the Success variant for whichever design
        // type was given.
        logSendToHotDesign(attempt = false, success = true, isBenjis = isBenjis, type = type, hotBottomType = hotBottomType, hotTopType = hotTopType)
    }

    fun logSendToHotDesign(attempt: Boolean, success: Boolean, isBenjis: Boolean, type: AutoShowType, hotBottomType: RemoteConfigManager.SendToHotConfig.HotBottomType?, hotTopType: RemoteConfigManager.SendToHotConfig.HotTopType?) {
        val isPaid = if (isBenjis) RewardType.BENJIS.toString() else RewardType.MONEY.toString()
        // The bottom design wins when both types are given; with neither, nothing is logged.
        if (hotBottomType != null) {
            // Attempt takes precedence over success; with both false the method returns without
            // logging.
            val eventName = if (attempt) "Send to Hot Bottom Attempt" else if (success) "Send to Hot Bottom Success" else return
            logEventWithParams(eventName, "Design" to hotBottomType.toString().toLowerCase(Locale.ENGLISH), "Paid?" to isPaid)

        } else if (hotTopType != null) {
            val eventName = if (attempt) "Send to Hot Full Attempt" else if (success) "Send to Hot Full Success" else return
            // Only two auto-show types map to a name; any other leaves autoShowName null, which
            // toString() below sends as the text "null".
            val autoShowName = when (type) {
                AutoShowType.LISTEN_OWN_TRACK_NTH_TIME -> SortOrder.NTH
                AutoShowType.PRO_STUDIO_TRACK_UPLOAD -> SortOrder.PRO_STUDIO_TRACK
                else -> null
            }
            logEventWithParams(eventName, "Design" to hotTopType.toString().toLowerCase(Locale.ENGLISH), "Auto show" to autoShowName.toString(), "Paid?" to isPaid)
        }
    }
    // endregion

    // region Paywall
    fun logPurchase(productId: String, isSubscription: Boolean) {
        // Every purchase, subscription or one-time, adds one to Total Purchases.
        incrementCounter("Total Purchases")

        val datePurchase = Date().formatLA()
        setUserProperty("Date Last Purchase", datePurchase)
        // SendToHot at least once is set only when the current layout is TO_HOT.
        if (AppSettings.layout === ProductType.TO_HOT) {
            setIdentifyProperty("SendToHot at least once", true)
        }

        // Same one-time guard as in logBecomePremium, keyed on firstPurchaseTimestamp; reusing
        // datePurchase keeps both date properties equal.
        if (AuthManager.registrationTimestamp > 0L && AnalyticsTracker.firstPurchaseTimestamp < 0L) {
            setIdentifyProperty("Date First Purchase", datePurchase)
            setIdentifyProperty("Days to First Purchase", ((System.currentTimeMillis() - AuthManager.registrationTimestamp) / 86_400_000).toInt())
            AnalyticsTracker.firstPurchaseTimestamp = System.currentTimeMillis()
        }

        // Subscriptions are always SUBSCRIPTION; otherwise the four listed layouts count as
        // CONSUME and every other layout as NON_CONSUME.
        val purchaseType = if (isSubscription) PurchaseType.SUBSCRIPTION else when (AppSettings.layout) {
            ProductType.TO_HOT, ProductType.BENJIS, ProductType.EXPERT, ProductType.EXTRA_TRACK -> PurchaseType.CONSUME
            else -> PurchaseType.NON_CONSUME
        }
        val fromShop = if (AppSettings.sortOrder === AppScreen.SHOP) BeatSource.FROM_SHOP else BeatSource.ON_DEMAND
        val params = mapOf(
                "Product Id" to productId,
                "Group" to AppSettings.layout.name,
                "Section" to AppSettings.sortOrder.name,
                "Bought from Shop?" to fromShop.name,
                "Type" to purchaseType.name
        )
        // Purchase is logged for every purchase, and One Time Purchase as well, with the same
        // params, when it is not a subscription.
        logEvent("Purchase", params)
        if (!isSubscription) {
            logEvent("One Time Purchase", params)
        }
    }

    fun logPurchaseVerificationFailed(skuId: String?, responseStatus: String?, errorKind: RetrofitError.Kind?) {
        // Without a product id nothing is logged.
        skuId ?: return
        // A missing status is reported as "?"; a missing error kind is passed through as null.
        logEventWithParams("Purchase Verification Failed",
                "Product Id" to skuId,
                "Error code" to (responseStatus ?: "?"),
                "Error kind" to errorKind?.toString())
    }

    fun logPremiumPurchaseAttempt(skuId: String?) {
        // skuId may be null and is then sent as a null parameter value.
        logEventWithParams("Premium Attempt", "Product Id" to skuId)
    }

    fun logPaywall(isAttempt: Boolean, isSuccess: Boolean, design: RemoteConfigManager.PaywallConfig.PaywallType) {
        // Attempt wins if both flags are set; if neither is set nothing is logged.
        val event = when {
            isAttempt -> "Paywall Attempt"
            isSuccess -> "Paywall Success"
            else -> return
        }

        // Lowercased with Locale.ENGLISH so the value does not change with the device locale.
        logEventWithParams(event, "Design" to design.toString().toLowerCase(Locale.ENGLISH))
    }
    // endregion

    // region Share
    fun logShare(contentType: String, selectedAppNameOrId: String) {
        // région FIRST SHARE
        if (AuthManager.registrationTimestamp > 0L && AnalyticsTracker.firstShareTimestamp < 0L) {
            // First-share milestone, guarded and then closed by firstShareTimestamp like the other
            // milestones.
            setIdentifyProperty("Date First Share", Date().formatLA())
            setIdentifyProperty("Days to Share", ((System.currentTimeMillis() - AuthManager.registrationTimestamp) / 86_400_000).toInt())
            AnalyticsTracker.firstShareTimestamp = System.currentTimeMillis()
        }
        // endregion

        incrementCounter("Total Shares")
        // Uses the isEnUsMixPanel property, so Amplitude receives Share only on en_US locales,
        // while AnalyticsTracker4 always does and the counter above always counts.
        logEventWithParams("Share",
                "To which Social Network" to selectedAppNameOrId,
                "Content Type" to contentType,
                isEnUsMixPanel = isEnUsMixPanel)
        // Called in addition to the generic event that logEvent forwards.
        AnalyticsTracker4.trackShare(contentType)
    }
    // endregion

    // region Reward
    fun logPremiumForAdsScreenOpened(isFromTutorial: Boolean = true) {
        logEventWithParams("Premium for Ads Screen Opened",
                "From Tutorial?" to isFromTutorial
        )
    }

    fun logPremiumForAdsAction(isFromTutorial: Boolean = true, isBack: Boolean = false, isClose: Boolean = false, isShow: Boolean = false) {
        // Back takes precedence over X, and X over Show; with none set the call logs nothing.
        val action = when {
            isBack -> "Back"
            isClose -> "X"
            isShow -> "Show"
            else -> return
        }
        logEventWithParams("Premium for Ads Screen Action",
                "Action" to action,
                "From Tutorial?" to isFromTutorial
        )
    }

    fun logAdsScreenOpened(isFromTutorial: Boolean = true) {
        logEventWithParams("Ads Screen Opened",
                "From Tutorial?" to isFromTutorial
        )
    }

    fun logAdsRewardCollected(isFromTutorial: Boolean = true) {
        logEventWithParams("Ads Reward Collected",
                "From Tutorial?" to isFromTutorial
        )
    }

    fun logAdsRewardOpenFailed(isFromTutorial: Boolean = true) {
        logEventWithParams("Ads Reward Open Failed",
                "From Tutorial?" to isFromTutorial
        )
    }

    fun logAdsRewardSkipped(isFromTutorial: Boolean = true) {
        logEventWithParams("Ads Reward Skipped",
                "From Tutorial?" to isFromTutorial
        )
    }

    fun logAdsRewardWaited(timeMillis: Long) {
        // Milliseconds are sent as whole seconds, rounded down: 2500 ms gives 2.
        logEventWithParams("Ads Reward Waited", "Time" to timeMillis / 1000)
    }
    // endregion

    // region Follow
    fun logFollow() {
        // région FIRST FOLLOW
        if (AuthManager.registrationTimestamp > 0L && AnalyticsTracker.firstFollowTimestamp < 0L) {
            // Only the first follow is recorded, as properties; no event is logged for any follow.
            setIdentifyProperty("Date First Follow", Date().formatLA())
            setIdentifyProperty("Days to Follow", ((System.currentTimeMillis() - AuthManager.registrationTimestamp) / 86_400_000).toInt())
            AnalyticsTracker.firstFollowTimestamp = System.currentTimeMillis()
        }
        // endregion
    }
    // endregion

    // region Like
    fun logLike(contentUid: String?, feed: Feed, audioLiked: Track?) {
        // Incremented before any locale check, so it counts likes on every locale.
        incrementCounter("Total Likes")
        // The locale flag is read once into a local that shadows the property.
        val isEnUsMixPanel = this.isEnUsMixPanel

        val contentType = AnalyticsTracker3.run { feed.getContentType() }
        val fromId = UserSession.getUserId().toString()
        // For a collab battle the target lists the users of the first two tracks, e.g. "Who: 5 -
        // Whom: 7, 9", with a missing track printed as null; otherwise the liked track's user is
        // used, else "N_A".
        val whomWho = if (feed is Battle && feed.isFeat) "Who: ${UserSession.getUserId()} - Whom: ${feed.tracks.getOrNull(0)?.user?.userId}, " +
                "${feed.tracks.getOrNull(1)?.user?.userId}"
        else if (audioLiked != null) "Who: ${UserSession.getUserId()} - Whom: ${audioLiked.user?.userId}"
        else "N_A"

        logEventWithParams("Like",
                "Content Id" to contentUid,
                "Liked by User Id" to fromId,
                "Content Type" to contentType?.name,
                "Target Ids" to whomWho,
                isEnUsMixPanel = isEnUsMixPanel)
    }
    // endregion

    // region Comment
    fun logComment(parentUid: String) {
        var isChat = false
        var chatType: String
        var targetIds: Int? = null

        // The second part is used only for private chats, as the other user's id.
        val uidParts = UidContentType.splitUid(parentUid)
        val contentType = uidParts.first
        // Chat kinds set isChat and a privacy name; track and user comments get fixed names; any
        // other type is reported by its own enum name.
        when (contentType) {
            UidContentType.TRACK -> chatType = AnalyticsEvent.SOLO.name
            UidContentType.USER -> chatType = AnalyticsEvent.PROFILE.name
            UidContentType.CHAT_REGION -> {
                isChat = true
                chatType = PrivacyLevel.PUBLIC.name
            }
            UidContentType.CHAT_PRIVATE -> {
                isChat = true
                chatType = PrivacyLevel.PRIVATE.name
                targetIds = uidParts.second
            }
            UidContentType.CHAT_GROUP -> {
                isChat = true
                chatType = PrivacyLevel.GROUP.name
            }
            UidContentType.CHAT_CLAN -> {
                isChat = true
                chatType = PrivacyLevel.CREW.name
            }
            else -> chatType = uidParts.first.name
        }

        // region COMMENT
        incrementCounter(if (isChat) "Total Chat Messages" else "Total Times Commented")

        // Chats and comments carry different parameters; only private chats get a real target, the
        // others send "N_A".
        val params = if (isChat) mapOf(
                "Chat Type" to chatType,
                "Target Ids" to (if (targetIds != null) "Who: ${UserSession.getUserId()} - Whom: $targetIds" else "N_A")
        ) else mapOf(
                "Comment by User Id" to UserSession.getUserId().toString(),
                "Content Type" to chatType
        )
        // Amplitude receives Chat or Comment only on en_US locales, because the property is passed
        // as the flag.
        logEvent(if (isChat) "Chat" else "Comment", params, isEnUsMixPanel = isEnUsMixPanel)
        // endregion
    }
    // endregion

    // region Media (Audio/Video)
    fun logListen(playbackItem: PlaybackItem?) {
        // A null item, or one with no feed, returns before the counter, so nothing is recorded.
        playbackItem ?: return
        val contentItem = playbackItem.feedFromItem ?: return

        // région LISTEN
        incrementCounter("Total Listens")
        val isEnUsMixPanel = this.isEnUsMixPanel

        // From here on, Total Listens has already been incremented even if a later branch returns.
        val isVideo = AnalyticsTracker3.run { contentItem.isVideoFeed() }
        val mediaType = when(isVideo) {
            true -> MediaType2.VIDEO
            false -> MediaType2.AUDIO
            else -> return
        }

        // Only Track and Battle feeds are logged; a collab is a Battle with isFeat set.
        val contentType = when (contentItem) {
            is Track -> AnalyticsEvent.SOLO
            is Battle -> if (contentItem.isFeat) AnalyticsEvent.COLLAB else AnalyticsEvent.BATTLE
            else -> return
        }

        // MINE when the current user owns the track, or owns either of a battle's first two
        // tracks; otherwise OTHERS.
        val relation = when (contentItem) {
            is Track -> {
                if (contentItem.user?.userId == UserSession.getUserId()) ContentScope.MINE else ContentScope.OTHERS
            }
            is Battle -> {
                if (contentItem.tracks.getOrNull(0).let { it?.user?.userId == UserSession.getUserId() }) {
                    ContentScope.MINE
                } else {
                    if (contentItem.tracks.getOrNull(1).let { it?.user?.userId == UserSession.getUserId() }) {
                        ContentScope.MINE
                    } else {
                        ContentScope.OTHERS
                    }
                }
            }
            else -> ContentScope.N_A
        }

        // Foreground state comes from whether the app is currently resumed.
        val isAppVisibleString = when (AppForegroundTracker.checks.isResumed()) {
            true -> AppActivityState.FOREGROUND
            false -> AppActivityState.BACKGROUND
        }

        // Separates playback that advanced from the queue from a standalone play.
        val isAdvancedFromQueue = when (PlaybackManager.isAdvancedFromQueue) {
            true -> TrackOrigin.FROM_PLAYLIST
            false -> TrackOrigin.STANDALONE
        }

        // These three values are sent by their label, not their enum name.
        logEventWithParams("Listen",
                "Media Type" to mediaType.name,
                "Content Type" to contentType.name,
                "Is Mine?" to relation.label,
                "App Active?" to isAppVisibleString.label,
                "From Playlist?" to isAdvancedFromQueue.label,
                isEnUsMixPanel = isEnUsMixPanel)
        // endregion
    }

    fun logMediaSave(isVideo: Boolean, contentType: AnalyticsEvent) {
        // région SAVE
        incrementCounter("Total Media Save")

        // Updated on every save, before the locale check.
        setUserProperty("Date Last Media Save", Date().formatLA())

        val isEnUsMixPanel = this.isEnUsMixPanel

        val region = UserSession.getUserLocale()
        val contentTypeString = contentType.name
        val mediaTypeString = (if (isVideo) MediaKind.VIDEO else MediaKind.AUDIO).name

        // Uses the locale flag, like Share and Like.
        logEventWithParams("Media Save",
                "Region" to region,
                "Content Type" to contentTypeString,
                "Media Type" to mediaTypeString,
                isEnUsMixPanel = isEnUsMixPanel)
        // endregion
    }
    // endregion

    // region Volume
    fun logVolumeRecorded(db: Float, isHeadphonesConnected: Boolean) {
        // region Volume Recorded
        logEventWithParams("Volume Recorded",
                "Value dB" to abs(db).toInt(),
                "Headphones connected?" to isHeadphonesConnected
        )
        // endregion
    }
    // endregion

    // region Upload
    fun logUpload(isVideo: Boolean, contentType: AnalyticsEvent, isVolumeAdjusted: Boolean) {
        // região UPLOAD
        val isEnUsMixPanel = true

        // Upload reaches Amplitude on every locale because the local isEnUsMixPanel, set to true
        // above, shadows the locale property.
        val region = UserSession.getUserLocale()
        val userId = UserSession.getUserId().toString()
        val isVideoString = (if (isVideo) MediaKind.VIDEO else MediaKind.AUDIO).name
        // RECORDED when the volume was adjusted, CUSTOM otherwise.
        val volumeAdjustedString = (if (isVolumeAdjusted) RecordingType.RECORDED else RecordingType.CUSTOM).name
        val contentTypeString = contentType.name
        val sectionString = AppSettings.sortOrder.name

        logEventWithParams("Upload",
                "Region" to region,
                "Author Id" to userId,
                "Video?" to isVideoString,
                "Recorded?" to volumeAdjustedString,
                "Content Type" to contentTypeString,
                "Section" to sectionString,
                isEnUsMixPanel = isEnUsMixPanel)
        // endregion
    }
    // endregion

    // region After Tutorial / Karaoke
    fun logKaraokeRecorded(microclassName: String?, isRecorded: Boolean, isSaved: Boolean, isRegistered: Boolean) {
        // Nothing is logged unless the karaoke was recorded or saved.
        if (isRecorded || isSaved) {
            logEventWithParams("Karaoke recorded",
                    "Masterclass name" to microclassName,
                    "Recorded?" to isRecorded,
                    "Saved?" to isSaved,
                    "After registration?" to isRegistered
            )
        }
    }

    fun logAfterTutorialAppOpened() {
        logEventWithParams("After Tutorial - App Opened")
    }
    // endregion

    // region Tutorial
    fun logRoundResult(roundNum: Int, scoreNum: Int) {
        // The event name comes from TutorialTracking for this round and score; no parameters are
        // sent, so Amplitude gets a plain event.
        val screenName = TutorialTracking.getScreenName(roundNum, scoreNum)
        logEventWithParams(screenName, isEnUsMixPanel = true)
    }

    // endregion

    // region Events
    fun logEvent(eventName: String?, params: Map<String, Any?>?, isEnUsMixPanel: Boolean = true) {
        // Written before any filtering, so it shows events even when Amplitude is skipped.
        Logger.debug("event: $eventName, log: $isEnUsMixPanel, params: $params")
        if (isEnUsMixPanel) {
            // A null or empty map logs the event with no properties.
            if (params?.isNotEmpty() == true) {
                Amplitude.getInstance().logEvent(eventName, JSONObject(params))
            } else {
                Amplitude.getInstance().logEvent(eventName)
            }
        }
        // AnalyticsTracker4 always receives the event, with a null name turned into an empty
        // string.
        AnalyticsTracker4.logEventWithParams(eventName.orEmpty(), params)
    }

    fun logEventWithParams(eventName: String?, vararg params: Pair<String, Any?>, isEnUsMixPanel: Boolean = true) {
        // Pairs become a map; with a repeated key the last pair wins, and no pairs gives an empty
        // map.
        logEvent(eventName, mapOf(*params), isEnUsMixPanel)
    }
    // endregion

    // region Firebase
    fun logAbTestUpdated(activeTestName: String?) = logEventWithParams("Firebase A/B Test Updated",
            "A/B Test Name" to activeTestName
    )
    // endregion

    // region User Props
    fun setUserProperty(key: String, propertyValue: Any?, isAlsoMixPanel: Boolean = false) {
        // Overwrites the previous value in Amplitude; AnalyticsTracker4 gets a copy only when
        // isAlsoMixPanel is true.
        Amplitude.getInstance().setUserProperties(JSONObject(mapOf(key to propertyValue)))
        if (isAlsoMixPanel) {
            AnalyticsTracker4.setUserProperty(key, propertyValue)
        }
    }
    // endregion

    // region Props
    @JvmStatic
    fun setRegion(region: String) {
        // Region is sent to both trackers.
        setUserProperty("Region", region, true)
    }

    // endregion

    // region Properties
    fun setIdentifyProperty(key: String, value: Any) {
        // Picks the typed Identify.set overload so booleans and numbers keep their type; anything
        // else, such as a String, is sent as its toString() text.
        Amplitude.getInstance().identify(Identify().apply {
            when (value) {
                is Boolean -> set(key, value)
                is Int -> set(key, value)
                is Long -> set(key, value)
                is Float -> set(key, value)
                is Double -> set(key, value)
                else -> set(key, value.toString())
            }
        })
    }

    // endregion

    // region Value
    fun Date.formatLA() = AnalyticsTracker.formatDate(this, true)
    // endregion

    // region Counter
    fun incrementCounter(key: String) {
        // add(key, 1) increments the stored value instead of overwriting it, so repeated calls
        // count occurrences.
        Amplitude.getInstance().identify(Identify().apply { add(key, 1) })
    }
    // endregion

    // region Helpers
    fun isStagingBuild(): Boolean {
        // Only the "stage" flavor counts as staging; initAnalytics opts Amplitude out for it.
        return AppInfo2.getBuildFlavor() == "stage"
    }

    /**
     * Re-read on every access; true when the locale tag contains en_US, e.g. en_US or en_US_POSIX,
     * which is why callers copy it into a local once.
     */
    val isEnUsMixPanel: Boolean
        get() = LocaleUtils.getLocaleTag().contains("en_US")
    // endregion
}
