/*
 * Supplies the fragments and titles for a pager with one page per top section. Each page gets its
 * section, and the filter goes only to the page whose section matches selectedSection.
 */
package unnamed

import androidx.fragment.app.Fragment

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zenratra.battleme.section.top.section.BaseTopSectionFragment
import com.zenratra.battleme.v2.model.top.TopFilter
import com.zenratra.battleme.v2.model.top.TopSection

class TopSectionPagerAdapter(
        fm: FragmentManager,
        private val sections: List<TopSection>,
        private val selectedSection: TopSection?,
        private val filter: TopFilter?) : FragmentPagerAdapter(fm) {
    /**
     * Page positions run from 0 until sections.size, and getItem and getPageTitle index the list
     * directly.
     */
    override fun getCount(): Int {
        return sections.size
    }

    override fun getItem(position: Int): Fragment {
        val section = sections[position]
        // Only the selected section receives the filter
        val filter = if (section == selectedSection) this.filter else null
        return BaseTopSectionFragment.Companion.newInstance(section, filter)
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Each section's title comes from its string resource id.
        return TextUtils2.getString2(sections[position].sectionTitleResId)
    }
}
