/*
 * Routes app analytics to AnalyticsTracker2 and AnalyticsTracker3, and sets the user's identity in
 * Crashlytics and Flurry. After a login, onAuthSuccess reports the auth, copies the user's fields
 * into user properties through setUserProperties, stamps new sign-ups and then logs the login.
 * clearAllTracking undoes that identity on logout. Milestone timestamps are kept in AppPrefs under
 * fixed keys, and trackDailySession uses latestAppOpenEventTimestamp to send the app-open event at
 * most once per 16 hours.
 */
package unnamed

import android.os.Build
import com.crashlytics.android.Crashlytics
import com.flurry.android.FlurryAgent
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.v2.model.AuthBaseModel
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.profile.Achievement
import androidx.core.app.NotificationManagerCompat
import java.util.Date

object AnalyticsTracker {

    /**
     * Always sends with the once flag left at false.
     */
    fun setPropertyDefault(key: String, value: Any) = setProperty(key, value)

    /**
     * The once flag goes straight to AnalyticsTracker2.setUserProperty and defaults to false.
     */
    fun setProperty(key: String, value: Any, once: Boolean = false) {
        AnalyticsTracker2.setUserProperty(key, value, once)
    }

    /**
     * Copies profile fields into Crashlytics and AnalyticsTracker2. Followers, followings and
     * achievements exist only on User, so other AuthBaseModel types skip them.
     */
    fun setUserProperties(user: AuthBaseModel) {
        // Crashlytics
        if (Crashlytics.getInstance() != null) {
            // Crashlytics is updated only when its instance exists. A null or empty email is
            // skipped there, but the id and name are always set.
            if (!user.email.isNullOrEmpty()) {
                Crashlytics.setUserEmail(user.email)
            }
            Crashlytics.setUserIdentifier(user.userId.toString())
            Crashlytics.setUserName(user.userName)
        }

        // Passed as the once flag for id, email and username only. Display name, wins and follower
        // counts use the default.
        val nunique = true
        AnalyticsTracker2.setUserProperty("User Id", user.userId.toString(), nunique)
        if (!user.email.isNullOrEmpty()) {
            AnalyticsTracker2.setUserProperty("Email", user.email, nunique)
        }
        if (!user.userName.isNullOrEmpty()) {
            AnalyticsTracker2.setUserProperty("Username", user.userName, nunique)
        }
        if (!user.displayName.isNullOrEmpty()) {
            AnalyticsTracker2.setUserProperty("Display Name", user.displayName)
        }
        AnalyticsTracker2.setUserProperty("Total Wins in Battles", user.wins)
        if (user is User) {
            AnalyticsTracker2.setUserProperty("Number Followers", user.followers)
            AnalyticsTracker2.setUserProperty("Number Followings", user.followees)
        }

        // Registration method
        user.signUpMethod?.let { signUpMethod ->
            AuthProvider.values().firstOrNull {
                // The match against enum names is exact, so an unknown or differently cased method
                // sets no Registration Method. The value sent is the provider's name, not the enum
                // name.
                it.name == user.signUpMethod
            }?.let { authProvider ->
                AnalyticsTracker2.setIdentifyProperty(
                        "Registration Method",
                        authProvider.provider.name)
            }
        }

        // Account creation date
        user.takeIf {
            // A createdAt of 0 or below skips both the stored registration timestamp and the
            // creation date property. Date reads the value as milliseconds since the epoch.
            it.createdAt > 0L
        }?.let {
            AuthManager.registrationTimestamp = it.createdAt
            AnalyticsTracker2.setIdentifyProperty("Account Creation Date",
                    formatDate(Date(user.createdAt), true))
        }

        // Total tournaments
        if (user is User) {
            // Null or empty achievements send nothing. A list without the TOURNAMENT_COUNT entry,
            // or whose title is not an integer such as abc, sends 0, while a title of 12 sends 12.
            user.achievements?.takeIf {
                it.isNotEmpty()
            }?.also {
                val tournamentCount = user.achievements?.firstOrNull {
                    it.id == Achievement.Id.TOURNAMENT_COUNT
                }?.title?.toIntOrNull() ?: 0
                AnalyticsTracker2.setUserProperty("Total Tournaments", tournamentCount)
            }
        }
    }

    /**
     * Callable as a static method from Java. Passing true picks DateUtils.isoDateFormat and false
     * picks the date-time format.
     */
    @JvmStatic
    fun formatDate(date: Date, showDateOnly: Boolean): String = (if (showDateOnly) {
        DateUtils.isoDateFormat
    } else {
        DateUtils.isoDateTimeFormat
    }).format(date)

    /**
     * Only forwards to AnalyticsTracker2.logAfterTutorialAppOpened; no state is cleared here.
     */
    fun clearSession() = AnalyticsTracker2.logAfterTutorialAppOpened()

    /**
     * Each timestamp lives in AppPrefs under its own fixed key. Within this object, only
     * latestAppOpenEventTimestamp is read or written.
     */
    var firstPurchaseTimestamp: Long
        get() = AppPrefs.prefs.getLong("SP_KEY_FIRST_PURCHASE_TIMESTAMP")
        set(timestamp) {
            AppPrefs.prefs.putLong("SP_KEY_FIRST_PURCHASE_TIMESTAMP", timestamp)
        }

    var firstFollowTimestamp: Long
        get() = AppPrefs.prefs.getLong("SP_KEY_FIRST_FOLLOW_TIMESTAMP")
        set(timestamp) {
            AppPrefs.prefs.putLong("SP_KEY_FIRST_FOLLOW_TIMESTAMP", timestamp)
        }

    var becomePremiumTimestamp: Long
        get() = AppPrefs.prefs.getLong("SP_KEY_BECOME_PREMIUM_TIMESTAMP")
        set(timestamp) {
            AppPrefs.prefs.putLong("SP_KEY_BECOME_PREMIUM_TIMESTAMP", timestamp)
        }

    var firstShareTimestamp: Long
        get() = AppPrefs.prefs.getLong("SP_KEY_FIRST_SHARE_TIMESTAMP")
        set(timestamp) {
            AppPrefs.prefs.putLong("SP_KEY_FIRST_SHARE_TIMESTAMP", timestamp)
        }

    var latestAppOpenEventTimestamp: Long
        get() = AppPrefs.prefs.getLong("SP_KEY_LATEST_APP_OPEN_EVENT_TIMESTAMP")
        set(timestamp) {
            AppPrefs.prefs.putLong("SP_KEY_LATEST_APP_OPEN_EVENT_TIMESTAMP", timestamp)
        }

    fun identifyUser(user: AuthBaseModel) {
        // Sets AnalyticsTracker2's id from UserSession rather than from the passed user.
        // Crashlytics and Flurry then take the passed user's id, and no email is set here.
        resetSessionProperties()

        // Crashlytics
        if (Crashlytics.getInstance() != null) {
            Crashlytics.setUserIdentifier(user.userId.toString())
            Crashlytics.setUserName(user.userName)
        }

        FlurryAgent.setUserId(user.userId.toString())
    }

    fun onAuthSuccess(isNewUser: Boolean, userInfo: AuthBaseModel, authType: AuthProvider) {
        // Always passes false as the third argument to trackAuth.
        AnalyticsTracker3.trackAuth(authType, isNewUser, false)

        setUserProperties(userInfo)

        // Track sign up
        if (isNewUser) {
            // Runs after setUserProperties, so for a new user the current time replaces any
            // createdAt value it stored.
            AuthManager.registrationTimestamp = System.currentTimeMillis()
            DeepLinkHelper.sendSignUpEvent()
        }

        AnalyticsTracker2.logLogin(isNewUser, userInfo, authType)
    }

    fun resetSessionProperties() {
        AnalyticsTracker2.setUserId(UserSession.getUserId())
    }

    fun clearAllTracking() {
        // The logout event is sent before the Flurry and AnalyticsTracker2 ids are cleared.
        AnalyticsTracker3.trackLogout()

        FlurryAgent.setUserId("")

        AnalyticsTracker2.clearUserId()
    }

    fun trackListen(isSuccess: Boolean, playbackTrack: PlaybackItem) {
        AnalyticsTracker3.trackListen(isSuccess, playbackTrack)

        // AnalyticsTracker3 gets every listen attempt; AnalyticsTracker2 gets only successful
        // ones.
        if (isSuccess) {
            AnalyticsTracker2.logListen(playbackTrack)
        }
    }

    fun trackToHot(
        feed: Feed,
        isHot: Boolean,
        needCoins: Boolean,
        showType: AutoShowType,
        autoHotBottomType: RemoteConfigManager.SendToHotConfig.HotBottomType?,
        autoHotTopType: RemoteConfigManager.SendToHotConfig.HotTopType?
    ) {
        AnalyticsTracker2.logSendToHot(feed, isHot, needCoins,showType, autoHotBottomType, autoHotTopType)

        // AnalyticsTracker3 gets only the feed and the two flags, not the show type or the hot
        // config types.
        AnalyticsTracker3.trackToHot(feed, isHot, needCoins)
    }

    fun trackToHotForTypedEvent(
        isHot: Boolean,
        showType: AutoShowType,
        autoHotBottomType: RemoteConfigManager.SendToHotConfig.HotBottomType?,
        autoHotTopType: RemoteConfigManager.SendToHotConfig.HotTopType?
    ) {
        // Always logged as an attempt that has not succeeded, with isHot passed as isBenjis.
        AnalyticsTracker2.logSendToHotDesign(
            attempt = true,
            success  = false,
            isBenjis = isHot,
            type = showType,
            hotBottomType = autoHotBottomType,
            hotTopType = autoHotTopType
        )
    }


    /**
     * Only calls AnalyticsTracker2.logAndroidStart.
     */
    fun flushEvents() {
        AnalyticsTracker2.logAndroidStart()
    }

    fun trackDailySession() {
        if (AppPreferences.needsOnboarding()) {
            // Flush event queue if needs onboarding
            AnalyticsTracker.flushEvents()
        }

        val timestamp = System.currentTimeMillis()
        // The event fires only when more than 16 hours (57,600,000 ms) have passed since it last
        // fired. With the last one at 09:00, a call at 20:00 (11 h) does nothing, while one at
        // 02:00 the next day (17 h) sends it.
        val diff = timestamp - latestAppOpenEventTimestamp

        // 16 hours
        if (diff > 16 * 60 * 60 * 1000L) {
            // Track notifications enabled
            trackNotificationsEnabled()

            // Track legacy file exists
            trackLegacyFileExists()

            AnalyticsTracker2.logAppOpen()
            AnalyticsFacade.clearSession()

            // Saved only when the event fires, so calls inside the window do not push it later.
            latestAppOpenEventTimestamp = timestamp
        }
    }

    fun trackUploads() {
        AnalyticsTracker2.incrementCounter("Total uploads")
    }

    /**
     * The arguments are reordered for logPaywall. With the defaults, both shown and closed are
     * false.
     */
    fun trackPaywall(design: RemoteConfigManager.PaywallConfig.PaywallType, shown: Boolean = false, closed: Boolean = false) {
        AnalyticsTracker2.logPaywall(shown, closed, design)
    }

    fun trackCounts(wins: Int, losses: Int) {
        AnalyticsTracker2.logRoundResult(wins, losses)
    }
    /**
     * AnalyticsTracker3 gets every score, but AnalyticsTracker2 gets only scores below -15. So -20
     * is logged, while -15 and -10 are not.
     */
    fun trackScore(score: Float, completed: Boolean) {
        AnalyticsTracker3.trackVolumeRecorded(score)
        if (score < -15f) {
            AnalyticsTracker2.logVolumeRecorded(score, completed)
        }
    }

    /**
     * Each argument goes to trackUpload under a different name, for example hangoutId as beatId,
     * lineNumber as effectMask and views as trackDuration, so check that call when adding or
     * moving one. AnalyticsTracker2 gets only the first three values.
     */
    fun trackContentEvent(
            isSuccess: Boolean,
            contentType: AnalyticsEvent,
            itsAuditon: Boolean = true,
            hangoutId: Int? = null,
            isDirect: Boolean? = null,
            isFreeStyle: Boolean? = null,
            isVotingEnded: Boolean? = null,
            endlessBattle: Boolean? = null,
            lineNumber: Byte? = null,
            is4Track: Boolean? = null,
            isPrivate: Boolean? = null,
            views: Int? = null,
            likes: Int? = null,
            messages: Int? = null,
            comments: Int? = null
    ) {
        AnalyticsTracker3.trackUpload(
                video = isSuccess,
                contentType = contentType,
                recorded = itsAuditon,
                beatId = hangoutId,
                isCustomName = isDirect,
                isCustomDescription = isFreeStyle,
                isCustomPicture = isVotingEnded,
                headsetUsed = endlessBattle,
                effectMask = lineNumber,
                isDucked = is4Track,
                isBackingTrackIncluded = isPrivate,
                trackDuration = views,
                beatDuration = likes,
                pausesCount = messages,
                numberedWords = comments
        )

        AnalyticsTracker2.logUpload(isSuccess, contentType, itsAuditon)
    }

    fun trackLegacyFileCreation() {
        // Runs only for a logged-in user with storage permission and no legacy file yet. It
        // records whatever createLegacyFile returns, so an existing file leaves the property
        // unchanged.
        if (UserSession.isLoggedIn() && PermissionHelper.hasStoragePermission && !FileUtils.getLegacyFile().exists()) {
            val created = FileUtils.createLegacyFile()
            AnalyticsTracker2.setIdentifyProperty("Legacy file created", created)
        }
    }

    fun trackLegacyFileExists() {
        // A logged-out user reports nothing. Otherwise the file's existence is checked again on
        // each call.
        if (UserSession.isLoggedIn()) {
            AnalyticsTracker2.setUserProperty("Legacy file exists", FileUtils.getLegacyFile().exists())
        }
    }

    fun trackNotificationsEnabled() {
        // Android 4.4+ (KitKat and later) only
        if (AppEnvironment.sdkInt >= Build.VERSION_CODES.KITKAT) {
            val areNotificationsEnabled = NotificationManagerCompat.from(BattleMeApplication.getAppContext()).areNotificationsEnabled()

            // Sent with the once flag set to true. On SDK levels below KitKat nothing is reported.
            AnalyticsTracker2.setUserProperty("Notifications Enabled?", areNotificationsEnabled, true)
        }
    }


}
