package unnamed

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.zenratra.battleme.v2.base.DummyTabFragment
import com.zenratra.battleme.v2.model.TabSection
import java.lang.reflect.Modifier

/**
 * The pages of the main screen, one per tab section, each made from its section's fragment class
 * (a section whose class is abstract, the placeholder slot, gets an empty DummyTabFragment).
 *
 * addTabScreen keeps the screen params of a tab whose fragment is not made yet; the fragment gets
 * them as its arguments when the pager makes it. Pages learn they are shown through the user
 * visible hint (SinglePageFragment), so the pager keeps that behaviour. MainTabActivity.refreshTabs
 * calls notifyDataSetChanged once a guest signs in: every page is then made anew, as the signed-in pages.
 */
@Suppress("DEPRECATION")
class TabPagerAdapter(fragmentManager: FragmentManager, private val tabSections: Array<TabSection>) :
    FragmentStatePagerAdapter(fragmentManager) {

    private val pendingParams = mutableMapOf<TabSection, Bundle?>()

    fun addTabScreen(screen: Pair<TabSection, Bundle?>) {
        pendingParams[screen.first] = screen.second
    }

    override fun getCount() = tabSections.size

    override fun getItemPosition(obj: Any) = POSITION_NONE

    override fun getItem(position: Int): Fragment {
        val section = tabSections[position]
        val fragmentClass = section.tabFragmentKClazz.java
        val fragment = if (Modifier.isAbstract(fragmentClass.modifiers)) DummyTabFragment() else fragmentClass.newInstance()
        pendingParams.remove(section)?.let { fragment.arguments = it }
        return fragment
    }
}
