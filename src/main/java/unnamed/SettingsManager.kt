/*
 * Stores settings sent by the server in AppPrefs and a few in-memory fields, and derives premium
 * status from them. loadSettings fetches at most once per ten minutes unless forced. On success
 * the callback stamps the time and writes every field through applyServerSettings. Getters read
 * back from AppPrefs, with trialPopup and addTrackToHot parsed lazily from JSON and kept in
 * memory. isPremium combines a stored expiry, an in-memory override cleared on each sync, and a
 * 24-hour rewarded-ad window.
 */
package unnamed

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetSettingsResponse
import com.zenratra.battleme.v2.model.shop.PurchaseDto
import com.zenratra.battleme.v2.model.shop.trial.TrialPopup
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * [SettingsManager] is a data-manager that persist read-only settings received from server.
 */
object SettingsManager {

    /**
     * Single Gson instance, created on first use, for every JSON read and write of stored
     * settings.
     */
    val gson by lazy { Gson() }

    /**
     * Lives only in memory, so it does not survive a process restart, and applyServerSettings
     * resets it to false.
     */
    private var premiumOverride = false
    /**
     * Null means not parsed yet or nothing stored, so the getter reads prefs again on the next
     * call; applyServerSettings assigns these directly.
     */
    private var trialPopup: TrialPopup? = null
    private var addTrackToHot: PurchaseDto? = null
    private var addPhotoToHot: PurchaseDto? = null

    /**
     * Returns -1 before the first successful sync, so in loadSettings now minus -1 always exceeds
     * the ten-minute delay and a fetch happens.
     */
    fun getSettingsLastUpdatedAt(): Long = AppPrefs.getInstance().getLong("SP_KEY_SETTINGS_LAST_UPDATED_AT", -1L)

    fun setPremiumOverride(value: Boolean) {
        premiumOverride = value
    }

    private fun setSettingsLastUpdatedAt(value: Long) {
        AppPrefs.getInstance().setLong("SP_KEY_SETTINGS_LAST_UPDATED_AT", value)
    }

    fun getCommunityRulesUrl(): String? = AppPrefs.getInstance().getString("SP_KEY_SETTINGS_COMMUNITY_RULS_URL", null)

    fun setCommunityRulesUrl(url: String?) {
        AppPrefs.getInstance().setString("SP_KEY_SETTINGS_COMMUNITY_RULS_URL", url)
    }

    fun getFaqUrl(): String? = AppPrefs.getInstance().getString("SP_KEY_SETTINGS_FAQ_URL", null)

    fun setFaqUrl(url: String?) {
        AppPrefs.getInstance().setString("SP_KEY_SETTINGS_FAQ_URL", url)
    }

    /**
     * Defaults to 1 until a server sync has stored a value.
     */
    fun getVotingPower(): Int = AppPrefs.getInstance().getInt("SP_KEY_SETTING_VOTING_POWER", 1)

    fun setVotingPower(value: Int) {
        AppPrefs.getInstance().setInt("SP_KEY_SETTING_VOTING_POWER", value)
    }

    fun getTrialPopup(): TrialPopup? {
        if (trialPopup == null) {
            AppPrefs.getInstance().getStringOrNull("SP_KEY_SETTING_TRIAL_POPUP")?.apply {
                trialPopup = gson.fromJson(this, TrialPopup::class.java)
            }
        }
        return trialPopup
    }

    fun isPrivacyPopupShown(): Boolean {
        return AppPrefs.getInstance().getBoolean("SP_KEY_SETTING_PRIVACY_SHOW_POPUP_PRIVACY", false)
    }

    fun setPrivacyPopupShown(value: Boolean) {
        AppPrefs.getInstance().setBoolean("SP_KEY_SETTING_PRIVACY_SHOW_POPUP_PRIVACY", value)
    }

    fun getLastBecomePremium(): Long {
        return AppPrefs.getInstance().getLong("SP_KEY_LAST_BECOME_PREMIUM", 0)
    }

    fun setLastBecomePremium(value: Long) {
        AppPrefs.getInstance().setLong("SP_KEY_LAST_BECOME_PREMIUM", value)
    }

    fun getLastRegionChatUid(): String? {
        return AppPrefs.getInstance().getString("SP_KEY_LAST_REGION_CHAT_UID", null)
    }

    fun setLastRegionChatUid(uid: String?) {
        AppPrefs.getInstance().setString("SP_KEY_LAST_REGION_CHAT_UID", uid)
    }

    fun getAddTrackToHot(): PurchaseDto? {
        if (addTrackToHot == null) {
            AppPrefs.getInstance().getStringOrNull("SP_KEY_SETTING_ADD_TRACK_TO_HOT_ITEM")?.apply {
                addTrackToHot = gson.fromJson(this, PurchaseDto::class.java)
            }
        }
        return addTrackToHot
    }

    /**
     * Returns -1 when no id has been stored.
     */
    fun getWhippingBoySetId(): Int = AppPrefs.getInstance().getInt("SP_KEY_WHIPPING_BOY_SET_ID", -1)

    fun setWhippingBoySetId(value: Int) {
        AppPrefs.getInstance().setInt("SP_KEY_WHIPPING_BOY_SET_ID", value)
    }

    /**
     * A null context falls back to the application context. Example: a sync 5 minutes ago gives
     * 300000 ms, which is not above 600000, so no request is sent and the callback is never
     * invoked.
     */
    fun loadSettings(context: Context?, force: Boolean = false, callback: (() -> Any?)? = null) {
        val appContext = context ?: BattleMeApplication.getAppContext()
        if (force || System.currentTimeMillis() - getSettingsLastUpdatedAt() > DELAY_MILLIS) {
            WebApiManager.getApi().getSettings(SettingsLoadCallback(appContext, callback))
        }
    }

    /**
     * The loadSettings callback runs from onRequestFinished whatever the success flag is.
     */
    private class SettingsLoadCallback(
        private val context: Context,
        private val callback: (() -> Any?)?
    ) : ApiCallback<GetSettingsResponse>() {

        /**
         * The timestamp is left unchanged here, so the next loadSettings call tries again.
         */
        override fun onError(response: ErrorResponse?, e: RetrofitError?) {
            Logger.info("loadSettings failure $response")
        }

        override fun onSuccess2(response1: GetSettingsResponse?, response: Response) {
            Logger.info("loadSettings success")
            // The timestamp is set even when the body is null, which counts as a completed sync.
            setSettingsLastUpdatedAt(System.currentTimeMillis())

            response1?.let {
                applyServerSettings(it)
            }

            // SKU details are refreshed only when the context implements PermissionHandler.Factory
            // and create returns non-null.
            when (context) {
                is PermissionHandler.Factory -> context.create()?.apply {
                    SkuDetailsManager.refreshSkuDetails(this)
                }
            }
        }

        override fun onRequestFinished(success: Boolean) {
            callback?.invoke()
        }
    }

    /**
     * Each field is written as received, and a missing nested object passes null to setString.
     */
    private fun applyServerSettings(response: GetSettingsResponse) {
        response.apply {
            AppPrefs.getInstance().setString("beat_url", uploadBeatFormUrl)
            AppPrefs.getInstance().setBoolean("setting_init_amplitude", isAmplitude)

            // Apply whipping boy
            val whippingBoys = this.whippingBoys ?: arrayListOf()
            // The old list must be read before it is overwritten; otherwise the change from empty
            // to non-empty, which fires the two tracking calls, could not be detected.
            val oldWhippingBoys = getWhippingBoys()
            AppPrefs.getInstance().setString("setting_whipping_boys", gson.toJson(whippingBoys))
            if (oldWhippingBoys.isEmpty() && whippingBoys.isNotEmpty()) {
                AnalyticsTracker3.trackWhippingBoy(true, false, null)
                AnalyticsTracker3.trackWhippingBoy(false, true, null)
            }


            listOfNotNull(popupConfigs?.benjisPack?.purchase1, popupConfigs?.benjisPack?.purchase2)
            AppPrefs.getInstance().setString("SP_KEY_SETTING_BENJIS_PACK", popupConfigs?.benjisPack?.let(gson::toJson))

            // Both the in-memory cache and the pref are updated so the getters do not return a
            // stale object.
            trialPopup = popupConfigs?.trialPopup
            AppPrefs.getInstance().setString("SP_KEY_SETTING_TRIAL_POPUP", popupConfigs?.trialPopup?.let(gson::toJson))

            addTrackToHot = inApps?.addTrackToHot
            AppPrefs.getInstance().setString(
                "SP_KEY_SETTING_ADD_TRACK_TO_HOT_ITEM",
                inApps?.addTrackToHot?.let(gson::toJson)
            )

            addPhotoToHot = inApps?.addPhotoToHot
            AppPrefs.getInstance().setString("SP_KEY_SETTING_ADD_PHOTO_TO_HOT_ITEM", inApps?.addPhotoToHot?.let(gson::toJson))

            setPrivacyPopupShown(privacy?.showPopupPrivacy ?: false)

            setCrewFaqUrl(crewFaqUrl)

            // The old expiry is read before setPremiumExpiresAt overwrites it, so the premium
            // transition is computed against the previous sync.
            updatePremiumState(getPremiumExpiresAt(), premiumExpiresAt)
            setPremiumExpiresAt(premiumExpiresAt)
            premiumOverride = false
            setVotingPower(votingPower)
            setFaqUrl(faqUrl)
            setCommunityRulesUrl(communityRulesUrl)
            // A null region becomes empty, which saveRegion skips, keeping the previous locale.
            saveRegion(region ?: "")

            // Here getTrialPopup returns the object just assigned, so its icons are prefetched
            // with Picasso.
            getTrialPopup()?.descriptionItems?.forEach { item ->
                Picasso.with(BattleMeApplication.getAppContext()).load(item.iconUrl).fetch()
            }

            setLastRegionChatUid(regionChatUid)
        }
    }

    private fun saveRegion(region: String) {
        // Only save if not empty.
        if (region.length > 0) {
            UserSession.setUserLocale(region)
        }
    }

    private fun setCrewFaqUrl(crewFaqUrl: String?) {
        AppPrefs.getInstance().setString("SP_KEY_SETTINGS_CREW_FAQ_URL", crewFaqUrl)
    }

    /**
     * With no stored string, Gson returns null for null input, and an empty list is returned
     * instead.
     */
    fun getWhippingBoys(): List<Int> {
        val jsonString = AppPrefs.getInstance().getStringOrNull("setting_whipping_boys")
        val type = object : TypeToken<List<Int>>() {}.type
        return gson.fromJson(jsonString, type) ?: arrayListOf()
    }

    /**
     * Null is stored as 0, which getPremiumExpiresAt maps to null but hasPremiumExpiry still
     * counts as stored.
     */
    private fun setPremiumExpiresAt(timestamp: Long?) {
        AppPrefs.getInstance().setLong("SP_KEY_SETTINGS_PREMIUM_EXPIRES_AT", timestamp ?: 0)
    }

    fun getPremiumExpiresAt(): Long? {
        // Both -1 (never stored) and 0 (cleared) give null; only positive timestamps count as
        // premium.
        return AppPrefs.getInstance().getLong("SP_KEY_SETTINGS_PREMIUM_EXPIRES_AT", -1).takeIf { it > 0 }
    }

    private fun hasPremiumExpiry(): Boolean {
        // False only while nothing has ever been stored (-1); a stored 0 returns true.
        return AppPrefs.getInstance().getLong("SP_KEY_SETTINGS_PREMIUM_EXPIRES_AT", -1) >= 0
    }

    /**
     * hasPremiumExpiry reads the old stored value, because the new one is saved afterwards, so the
     * first ever sync neither stamps nor logs. Example: premium gained at T and lost at T+3600000
     * logs 3600000, or 0 if no start was stamped.
     */
    private fun updatePremiumState(oldPremiumExpiresAt: Long?, newPremiumExpiresAt: Long?) {
        val wasPremium = oldPremiumExpiresAt?.let { it > 0 } ?: false
        val isPremium = newPremiumExpiresAt?.let { it > 0 } ?: false

        if (wasPremium != isPremium) {
            if (isPremium) {
                if (hasPremiumExpiry()) {
                    setLastBecomePremium(System.currentTimeMillis())
                }
            } else {
                if (hasPremiumExpiry()) {
                    val duration = getLastBecomePremium()
                        .takeIf { it > 0 }
                        ?.let { System.currentTimeMillis() - it }
                        ?: 0
                    AnalyticsTracker2.logCancelPremium(duration)
                }
            }
        }

        // The flag is sent on every sync, whether or not the state changed.
        AnalyticsTracker2.setPremiumFlag(isPremium)
    }

    /**
     * 45 s for regular users and 90 s for premium; the retry and poll intervals return the same
     * values.
     */
    private const val DELAY_AFTER_LAST_OPENED = 45_000L
    private const val DELAY_AFTER_LAST_OPENED_PREMIUM = DELAY_AFTER_LAST_OPENED * 2
    /**
     * 10 minutes, that is 600000 ms, between unforced settings fetches.
     */
    private const val DELAY_MILLIS = 10 * 60 * 1000L

    fun getRetryIntervalMillis(): Long = if (isPremium()) DELAY_AFTER_LAST_OPENED_PREMIUM else DELAY_AFTER_LAST_OPENED

    fun getPollIntervalMillis(): Long = if (isPremium()) DELAY_AFTER_LAST_OPENED_PREMIUM else DELAY_AFTER_LAST_OPENED

    /**
     * True only when auto time is enabled and now is in (start, start + 86400000]. With the
     * default start of 0 the window lies in 1970, so the result is false.
     */
    fun isWatchedAdActive(): Boolean {
        val currentDate = System.currentTimeMillis()
        val premiumByWatchedAdStartAt = getPremiumByWatchedAdStartedAt()
        return AdManager.isAutoTimeEnabled() &&
                (premiumByWatchedAdStartAt < currentDate && currentDate <= premiumByWatchedAdStartAt + 1000 * 60 * 60 * 24)
    }

    /**
     *  @return Is premium user that payed or got it by rewarded ad.
     */
    @JvmStatic
    fun isPremium(): Boolean = getPremiumExpiresAt() != null || premiumOverride || isWatchedAdActive()

    fun setPremiumByWatchedAdStartedAt(timestamp: Long) {
        AppPrefs.getInstance().setLong("PREMIUM_BY_WATCHED_AD_STARTED_AT", timestamp)
    }

    fun getPremiumByWatchedAdStartedAt(): Long {
        return AppPrefs.getInstance().getLong("PREMIUM_BY_WATCHED_AD_STARTED_AT", 0)
    }
}
