/*
 * Shows three onboarding pages in a ViewPager, with one action button under them whose label and
 * page indicator follow the current page. Tapping the button moves to the next page, or on the
 * last (trial) page asks the child PremiumPurchaseFragment to purchase. The host activity calls
 * isOnTrialPage() to decide whether back is allowed. Child page fragments get their bottom padding
 * from the height of the bottom background view once layout has run.
 */
package com.zenratra.battleme.section.onboarding.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.zenratra.battleme.R
import com.zenratra.battleme.section.onboarding.premium.BasePremiumPurchaseFragment
import com.zenratra.battleme.section.onboarding.premium.PremiumPurchaseFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.model.dialog.Button

import kotlinx.android.synthetic.main.fragment_onboarding_demos.*

import unnamed.AnalyticsTracker
import unnamed.OnboardingPage
import unnamed.OnboardingPagerAdapter
import unnamed.TextUtils2

class OnboardingDemosFragment : BaseFragment() {

    /**
     * The last entry, index 2, is the trial page; every lastIndex check below refers to it.
     */
    private val pages: List<OnboardingPage> by lazy {
        listOf(OnboardingPage.PAGE_1, OnboardingPage.PAGE_3, OnboardingPage.PAGE_TRIAL)
    }

    private fun findPremiumFragment(): PremiumPurchaseFragment? {
        return childFragmentManager.fragments.filterIsInstance(PremiumPurchaseFragment::class.java)
                .firstOrNull()
    }

    private fun setupPager() {
        viewPagerDemos.adapter = OnboardingPagerAdapter(childFragmentManager, pages)
        // A limit of 3 on each side of the current page covers all three pages, so none of them
        // are dropped while swiping.
        viewPagerDemos.offscreenPageLimit = pages.size

        val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
            // Fade the indicator while scrolling to or from the last page
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (position == pages.lastIndex) {
                    // position is the left page of a scroll; past the half-way point the alpha
                    // follows the offset, so an offset of 0.7 gives 0.7, and 0.3 gives 0.
                    pageIndicator.alpha = if (positionOffset > 0.5) positionOffset else 0f
                } else if (position + 1 == pages.lastIndex) {
                    // Scrolling from page 1 toward page 2 fades the indicator out: an offset of
                    // 0.3 gives alpha 0.7, and from 0.5 upward it is 0.
                    pageIndicator.alpha = if (positionOffset < 0.5) 1 - positionOffset else 0f
                }
            }

            override fun onPageSelected(position: Int) {
                AnalyticsTracker.trackCounts(position, pages.size)
                // This can run from the posted callback below after the fragment is gone, so the
                // view is touched only while it is added.
                if (isAdded) {
                    // Alpha hack
                    pageIndicator.alpha = if (position == pages.lastIndex) 0f else 1f
                    pageIndicator.visibility = if (position == pages.lastIndex) View.INVISIBLE else View.VISIBLE
                    tvAction.run {
                        if (position == pages.lastIndex) {
                            // The trial page reuses the purchase screen's button text; the other
                            // pages take their label from the page's actionRes.
                            setTitle(BasePremiumPurchaseFragment.trialButtonText, true)
                        } else {
                            setTitle(TextUtils2.getString2(pages[position].actionRes), true)
                        }
                    }
                }
            }
        }
        viewPagerDemos.addOnPageChangeListener(pageChangeListener)

        pageIndicator.setViewPager(viewPagerDemos)

        // ViewPager does not report the initial page as selected, so the listener is called by
        // hand after layout to set the first label and indicator.
        viewPagerDemos.post {
            if (isAdded) {
                pageChangeListener.onPageSelected(viewPagerDemos.currentItem)
            }
        }

        tvAction.run {
            setType(Button.Type.GOLD)
            setTitleSize(R.dimen.text_size_xlarge)
            setTitleColor(R.color.black_almost_no_transparency)
            setSubTitle(null)
            applyDiscount(null)
            setOnClickListener {
                advance()
            }
        }
    }

    private fun advance() {
        if (viewPagerDemos.currentItem == pages.lastIndex) {
            // If the premium child fragment is not found, the tap does nothing.
            findPremiumFragment()?.purchasePremium()
        } else {
            viewPagerDemos.setCurrentItem(viewPagerDemos.currentItem + 1, true)
        }
    }

    fun isOnTrialPage(): Boolean {
        // The synthetic view is null once the view is destroyed, and -1 then makes getOrNull
        // return null.
        val currentPage = pages.getOrNull(viewPagerDemos?.currentItem ?: -1)
        // The elvis operator binds tighter than &&, so tryShowDescription() runs only on the trial
        // page, and a missing fragment counts as false.
        return isAdded && currentPage == OnboardingPage.PAGE_TRIAL && findPremiumFragment()?.tryShowDescription() ?: false
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (!isAdded) return
        // containerBottom is null before the view exists; the post waits for layout so
        // viewBgBottom reports a real height.
        if (childFragment is OnboardingDemosPageFragment && containerBottom != null) {
            containerBottom.post {
                if (isAdded) {
                    childFragment.bottomPadding = viewBgBottom.height
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_onboarding_demos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPager()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
