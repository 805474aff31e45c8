/*
 * Wraps one lazily configured Firebase Remote Config instance and turns its string and boolean
 * keys into typed app settings. The first read of any property, or the first fetchAndActivate
 * call, builds the instance with fetch limits and XML defaults. Until a fetch is activated, reads
 * return those defaults. Every getter reads the active value again on each access.
 * fetchAndActivate refreshes the values, then passes the A/B test name to analytics and reports
 * success through an optional callback. Nested enum settings read from remote strings match
 * constant names ignoring case and fall back to a fixed constant.
 */
package unnamed

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.shop.SubscriptionPeriod

object RemoteConfigManager {

    /**
     * Fetches made within 3600 seconds of the last one reuse cached values, and a fetch gives up
     * after 5 seconds.
     */
    private val instance: FirebaseRemoteConfig by lazy {
        val config = FirebaseRemoteConfig.getInstance()

        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .setFetchTimeoutInSeconds(5L)
                .build()
        config.setConfigSettingsAsync(configSettings)

        // Getters return these defaults until a fetch is activated and for keys the server leaves
        // out; a key absent from both reads as an empty string or false.
        config.setDefaults(R.xml.remote_config_defaults)

        config
    }

    fun fetchAndActivate(callback: Function1<Boolean, Any>? = null) {
        // Captured before fetching so the listener can tell whether activation changed the A/B
        // test name.
        val oldAbTestName = abTestName
        instance.fetchAndActivate().addOnCompleteListener { task ->
            Logger.log(instance.all.entries.joinToString())

            val currentAbTestName = abTestName
            // An empty name becomes null, so analytics receives null instead of an empty string.
            val newAbTestName = currentAbTestName.ifEmpty { null }
            AnalyticsTracker2.setUserProperty("Firebase A/B Test Android", newAbTestName)
            // Compares raw strings, so a change from empty to a name, or back, is logged, while an
            // unchanged name is not.
            if (oldAbTestName != currentAbTestName) {
                AnalyticsTracker2.logAbTestUpdated(newAbTestName)
            }

            // Runs after completion whether the fetch succeeded or not; the analytics updates
            // above also run on failure, using whatever values are active.
            callback?.invoke(task.isSuccessful)
        }
    }

    /**
     * True once any fetch has been attempted, including failed or throttled ones, because only the
     * no-fetch-yet status is excluded.
     */
    val lastFetchSucceeded: Boolean get() {
        return instance.info.lastFetchStatus != FirebaseRemoteConfig.LAST_FETCH_STATUS_NO_FETCH_YET
    }

    val abTestName: String
        get() = instance.getString("ab_test_name")

    /**
     * Turns literal backslash-n pairs into real line breaks, e.g. Go\nPro stored with a backslash
     * and an n displays on two lines.
     */
    val paywallActionTitle: String
        get() = instance.getString("paywall_action_title").replace("\\n", "\n")

    val paywallActionSubtitle: String
        get() = instance.getString("paywall_action_subtitle").replace("\\n", "\n")

    val paywallPurchaseSku: String
        get() = instance.getString("paywall_purchase_sku")

    /**
     * Null when the value is empty or not a plain integer, e.g. "7" gives 7 but "7d" gives null.
     */
    val paywallPurchaseTrialPeriodDays: Int?
        get() = instance.getString("paywall_purchase_trial_period_days").toIntOrNull()

    val paywallPurchaseSubscriptionPeriod: SubscriptionPeriod
        get() = SubscriptionPeriod.fromString(instance.getString("paywall_purchase_subscription_period"))

    val paywallPurchasePriceDefault: String
        get() = instance.getString("paywall_purchase_price_default")

    object PaywallConfig {

        val paywallType: PaywallType
            get() {
                val type = instance.getString("paywall_type")
                // Unknown or empty values fall back to BATTLERS, while "crowd" in any case selects
                // CROWD.
                return PaywallType.values().find {
                    it.name.equals(type, ignoreCase = true)
                } ?: PaywallType.BATTLERS
            }

        val featureList: List<String>
            get() = mutableListOf<String>().apply {
                // Reads paywall_feature_1 to paywall_feature_5 in order and skips empty ones, so
                // the list holds 0 to 5 items and a gap does not stop later keys.
                for (i in 1..5) {
                    val featureText = instance.getString("paywall_feature_$i")
                    if (featureText.isNotEmpty()) {
                        add(featureText)
                    }
                }
            }

        enum class PaywallType {
            BOXER, CROWD, BATTLERS
        }

    }

    object SendToHotConfig {

        /**
         * Fixed in code, not read from remote config.
         */
        val defaultTopType: HotTopType = HotTopType.BG_TOP_DOOMSDAY__BOTTOM_WHITE

        val hotBottomType: HotBottomType
            get() {
                val type = instance.getString("send_to_hot_bottom_type")
                return HotBottomType.values().find {
                    it.name.equals(type, ignoreCase = true)
                } ?: HotBottomType.BG_FULL_DARK__ICON_FIRE_RED
            }

        enum class HotTopType {
            BG_TOP_DOOMSDAY__BOTTOM_WHITE
        }

        enum class HotBottomType {
            BG_FULL_DARK__ICON_FIRE_RED
        }

    }

    object OnboardingConfig {

        /**
         * Each page reads its own key and falls back to a different background when the value
         * names no constant.
         */
        val page1Background: OnboardingBackground
            get() {
                val background = instance.getString("onboarding_tutorial_page_1_bg")
                return OnboardingBackground.values().find {
                    it.name.equals(background, ignoreCase = true)
                } ?: OnboardingBackground.BG_CROSS_LINES_DARK
            }

        val page2Background: OnboardingBackground
            get() {
                val background = instance.getString("onboarding_tutorial_page_2_bg")
                return OnboardingBackground.values().find {
                    it.name.equals(background, ignoreCase = true)
                } ?: OnboardingBackground.BG_ARROWS_RED
            }

        val page3Background: OnboardingBackground
            get() {
                val background = instance.getString("onboarding_tutorial_page_3_bg")
                return OnboardingBackground.values().find {
                    it.name.equals(background, ignoreCase = true)
                } ?: OnboardingBackground.BG_ABSTRACT_YELLOW
            }

        /**
         * value holds each background's drawable resource; the remote string selects a constant by
         * its name, never by this value.
         */
        enum class OnboardingBackground(val value: Int) {
            BG_CROSS_LINES_DARK(R.drawable.bg_onboarding_page_cross_lines_dark),
            BG_ARROWS_RED(R.drawable.bg_onboarding_page_arrows_red),
            BG_ABSTRACT_YELLOW(R.drawable.bg_onboarding_page_abstract_yellow),
            BG_CROSS_LINES_GRAY(R.drawable.bg_onboarding_page_cross_lines_gray),
            BG_ARROWS_GRAY(R.drawable.bg_onboarding_page_arrows_gray),
            BG_ARROWS_GRAY_DARK(R.drawable.bg_onboarding_page_arrows_gray_dark),
            BG_YELLOW_BOTTOM_CIRCLES(R.drawable.bg_onboarding_page_yellow_bottom_circles),
            BG_BLACK_DOTS_TOP_LEFT_BOTTOM_RIGHT(R.drawable.bg_onboarding_page_black_dots_top_left_bottom_right),
            BG_BLACK_DOTS_TOP_RIGHT(R.drawable.bg_onboarding_page_black_dots_top_right),
            BG_BLACK_DOTS_TOP_RIGHT_BOTTOM_LEFT(R.drawable.bg_onboarding_page_black_dots_top_right_bottom_left),
        }

    }

    /**
     * Both flags read as false when neither the server nor the defaults define the key.
     */
    object AdsConfig {
        val isPremiumTutorialEnabled: Boolean
            get() = instance.getBoolean("ads_tutorial_premium_enabled")

        val isWaitForAdOnTutorial: Boolean
            get() = instance.getBoolean("ads_wait_for_ad_on_tutorial")
    }

}
