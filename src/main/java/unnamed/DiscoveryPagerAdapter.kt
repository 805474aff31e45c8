/*
 * Backs a fragment pager with one page per tab in the given list. The page count is the list size,
 * each title is read from that tab's title resource, and each page builds a new fragment chosen by
 * its tab.
 */
package unnamed

import androidx.fragment.app.Fragment

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.zenratra.battleme.section.discovery.battle.DiscoveryBattleMeTopsFragment
import com.zenratra.battleme.section.discovery.battle.section.battle.DiscoveryTopBattlesFragment
import com.zenratra.battleme.section.discovery.battle.section.user.DiscoveryTopUsersFragment

class DiscoveryPagerAdapter(fm: FragmentManager, data: List<DiscoveryBattleMeTopsFragment.Tab>) : FragmentStatePagerAdapter(fm) {

    private val items = data

    override fun getCount() = items.size

    override fun getPageTitle(position: Int): CharSequence {
        val string: String = TextUtils2.getString2(items[position].titleRes)
        return string
    }

    override fun getItem(position: Int): Fragment {
        val tab = items[position]
        // Only USERS and BATTLES are mapped to fragments; any other tab throws
        // IllegalArgumentException.
        return when (tab) {
            DiscoveryBattleMeTopsFragment.Tab.USERS -> DiscoveryTopUsersFragment()
            DiscoveryBattleMeTopsFragment.Tab.BATTLES -> DiscoveryTopBattlesFragment()
            else -> throw IllegalArgumentException("unknown discovery tab: $tab")
        }
    }
}
