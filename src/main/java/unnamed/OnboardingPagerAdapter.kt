/*
 * Builds one onboarding fragment per entry of pages, in list order. PAGE_TRIAL gets a premium
 * purchase fragment for ONBOARDING_DEMO_VIDEOS, and every other page gets a demo fragment created
 * for that page.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zenratra.battleme.section.onboarding.premium.BasePremiumPurchaseFragment
import com.zenratra.battleme.section.onboarding.video.OnboardingDemosPageFragment

class OnboardingPagerAdapter(fm: FragmentManager, private val pages: List<OnboardingPage>) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int = pages.size

    override fun getItem(position: Int): Fragment {
        val page = pages[position]

        return if (page == OnboardingPage.PAGE_TRIAL) {
            BasePremiumPurchaseFragment.newInstance(PurchaseSection.ONBOARDING_DEMO_VIDEOS, true)
        } else {
            OnboardingDemosPageFragment.createFragment(page)
        }
    }
}
