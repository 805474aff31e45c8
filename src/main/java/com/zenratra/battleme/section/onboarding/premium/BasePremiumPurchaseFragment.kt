/*
 * Base class for the paywall screens. It logs when the paywall is shown and closed, and starts the
 * purchase by passing productId and a listener to restoreProduct. Subclasses show and hide a
 * loading state through the showCenterText and resetActionBar hooks. On a purchase callback it
 * marks the user premium, reloads settings, shows a toast and navigates back. The companion works
 * out the product id and every price, trial and button text. It tries the cached SKU details
 * first, then remote config values, then built-in defaults. newInstance builds the concrete
 * PremiumPurchaseFragment.
 */
package com.zenratra.battleme.section.onboarding.premium

import android.os.Bundle
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.model.shop.SubscriptionPeriod
import com.zenratra.battleme.v2.model.shop.TrialPeriod
import unnamed.AnalyticsFacade
import unnamed.AnalyticsTracker
import unnamed.PurchaseSection
import unnamed.AppSettings
import unnamed.NoOpListener
import unnamed.PurchaseInfo
import unnamed.RemoteConfigManager
import unnamed.SettingsManager
import unnamed.SkuDetailsManager
import unnamed.TextUtils2
import unnamed.ToastHelper

abstract class BasePremiumPurchaseFragment : BillingFragment() {

    /**
     * Analytics are flushed only when the page becomes visible, not when it is hidden.
     */
    override fun onPageShow(show: Boolean) {
        super.onPageShow(show)
        if (show) {
            AnalyticsFacade.flush()
        }
    }

    fun goBack() {
        activity?.onBackPressed()
    }

    fun showPurchaseFlow() {
        AnalyticsTracker.trackPaywall(purchaseType, shown = true)
    }

    fun dismissPurchaseFlow() {
        AnalyticsTracker.trackPaywall(purchaseType, closed = true)
    }

    /**
     * The shown event and the loading state come before the store call. Every listener callback
     * ends with resetActionBar, so the loading state is cleared on open, close and purchase.
     */
    fun purchasePremium() {
        showPurchaseFlow()
        showCenterText()
        restoreProduct(productId, object : NoOpListener() {

            override fun onOpened(purchaseInfo: PurchaseInfo?, success: Boolean) {
                resetActionBar()
            }

            override fun onClosed(purchaseInfo: PurchaseInfo?, success: Boolean) {
                resetActionBar()
            }

            override fun onPurchased(purchaseInfo: PurchaseInfo, success: Boolean) {
                // The premium flag is set locally before the settings reload, and before the
                // paywall is marked closed and left.
                SettingsManager.setPremiumOverride(true)
                SettingsManager.loadSettings(null, true)
                dismissPurchaseFlow()
                resetActionBar()
                ToastHelper.showToast(R.string.congrats_become_premium)

                // The callback can arrive after the fragment has been detached. Navigation back
                // then happens only while it is still attached.
                if (isAdded) {
                    goBack()
                }
            }

        })
    }

    /**
     * Lazy, so it is read from remote config once per fragment instance. Every shown and closed
     * event from this instance carries the same type.
     */
    val purchaseType: RemoteConfigManager.PaywallConfig.PaywallType by lazy {
        RemoteConfigManager.PaywallConfig.paywallType
    }

    /**
     * This is false when the fragment has no arguments or the flag is absent.
     */
    val hidePurchaseButton: Boolean by lazy {
        arguments?.getBoolean(ARG_HIDE_PURCHASE_BUTTON, false) ?: false
    }

    companion object {

        const val ARG_HIDE_PURCHASE_BUTTON = "ARG_HIDE_PURCHASE_BUTTON"

        private val defaultPeriod = SubscriptionPeriod.P1W

        /**
         * Computed once when the companion is first used. A remote SKU that arrives later does not
         * change it. An empty remote SKU falls back to the built-in product id.
         */
        val productId: String = if (RemoteConfigManager.paywallPurchaseSku.isEmpty()) {
            "premium.1w.3d_trial"
        } else {
            RemoteConfigManager.paywallPurchaseSku
        }

        /**
         * Recomputed on every read. A non-empty cached store price comes first, then the remote
         * default price, then the built-in "$2.99".
         */
        val priceText: String
            get() = SkuDetailsManager.getCachedPrice(productId).takeIf { !it.isNullOrEmpty() }
                ?: if (RemoteConfigManager.paywallPurchasePriceDefault.isEmpty()) {
                    "$2.99"
                } else {
                    RemoteConfigManager.paywallPurchasePriceDefault
                }

        /**
         * With no remote subtitle, the text is built as "<period price>,\n<cancel-any-time text>",
         * wrapped in the trial template when trialDays is non-zero. A remote subtitle gets
         * priceText, not periodPriceText, put in place of {price}. For example, "Only {price}"
         * with no cached or remote price becomes "Only $2.99".
         */
        val subtitleText: String
            get() = if (RemoteConfigManager.paywallActionSubtitle.isEmpty()) {
                // trialDays can only be 0 through the remote trial-days value, because the SKU
                // path always yields 7 or 3.
                val priceInfoString = if (trialDays == 0) {
                    periodPriceText
                } else {
                    TextUtils2.getStringFormatted(R.string.premium_purchase_3_day_trial_subtitle, trialDays, periodPriceText)
                }
                TextUtils2.format("%s,\n%s", priceInfoString, TextUtils2.getString(R.string.premium_subtitle_cancel_any_time))
            } else {
                RemoteConfigManager.paywallActionSubtitle.replace("{price}", priceText)
            }

        val trialButtonText: String
            get() = if (RemoteConfigManager.paywallActionTitle.isEmpty()) {
                TextUtils2.getString(R.string.premium_purchase_3_day_trial)
            } else {
                RemoteConfigManager.paywallActionTitle
            }

        /**
         * The period comes from the cached SKU details. Without them it uses the remote period, or
         * P1W when the remote period is OTHER. Only P1W and P1M have templates, so any other
         * period yields the bare priceText. For example, P1M selects the per-month template with
         * {price} replaced.
         */
        val periodPriceText: String
            get() {
                val skuDetails = SkuDetailsManager.getCachedSkuDetails(productId)
                val subscriptionPeriod = skuDetails?.subscriptionPeriod
                val period = if (subscriptionPeriod.isNullOrEmpty()) {
                    if (RemoteConfigManager.paywallPurchaseSubscriptionPeriod
                            == SubscriptionPeriod.OTHER
                    ) {
                        defaultPeriod
                    } else {
                        RemoteConfigManager.paywallPurchaseSubscriptionPeriod
                    }
                } else {
                    SubscriptionPeriod.fromString(subscriptionPeriod)
                }
                val textRes = when (period) {
                    SubscriptionPeriod.P1W -> R.string.price_per_week_template
                    SubscriptionPeriod.P1M -> R.string.price_per_month_template
                    else -> null
                }
                val result = if (textRes != null) TextUtils2.getString(textRes) else "{price}"
                return result.replace("{price}", priceText)
            }

        /**
         * A cached free-trial period that parses to P7D gives 7, and any other parsed value gives
         * 3. Without SKU data it uses the remote day count, or 3 when that is null.
         */
        val trialDays: Int
            get() {
                val skuDetails = SkuDetailsManager.getCachedSkuDetails(productId)
                val freeTrialPeriod = skuDetails?.freeTrialPeriod
                return if (freeTrialPeriod.isNullOrEmpty()) {
                    RemoteConfigManager.paywallPurchaseTrialPeriodDays ?: 3
                } else {
                    when (TrialPeriod.fromString(freeTrialPeriod)) {
                        TrialPeriod.P7D -> 7
                        else -> 3
                    }
                }
            }

        /**
         * A non-null filter overwrites the global AppSettings.filter as a side effect, and null
         * leaves it unchanged. The hide flag travels in the arguments bundle so hidePurchaseButton
         * can read it.
         */
        fun newInstance(filter: PurchaseSection? = null, hidePurchaseButton: Boolean = false): BaseFragment {
            filter?.let { AppSettings.filter = it }
            return PremiumPurchaseFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_HIDE_PURCHASE_BUTTON, hidePurchaseButton)
                }
            }
        }
    }
}
