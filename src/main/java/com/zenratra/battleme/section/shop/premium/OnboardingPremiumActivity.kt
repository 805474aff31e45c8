/*
 * Hosts BasePremiumPurchaseFragment full screen with no title, started through an intent built by
 * createIntent.
 */
package com.zenratra.battleme.section.shop.premium

import android.content.Context
import android.content.Intent
import com.zenratra.battleme.section.onboarding.premium.BasePremiumPurchaseFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import unnamed.AppSettings
import unnamed.PurchaseSection

/**
 * Simple wrapper for [BasePremiumPurchaseFragment]
 */
class OnboardingPremiumActivity : BaseSecondLevelActivity() {

    override fun getScreenTitle(): String? = null

    override fun createContentFragment2(): BaseFragment = BasePremiumPurchaseFragment.newInstance()

    companion object {

        fun createIntent(context: Context, section: PurchaseSection): Intent {
            // The purchase section goes into the shared AppSettings.filter field, not into the
            // intent, so each call overwrites the previous value before the activity starts.
            AppSettings.filter = section
            return Intent(context, OnboardingPremiumActivity::class.java)
        }
    }
}
