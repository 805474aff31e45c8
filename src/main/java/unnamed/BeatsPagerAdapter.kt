/*
 * Supplies ViewPager pages from a nullable list of beat tabs, creating one BeatsPageFragment for
 * each tab and a localized title for each tab kind. A null tabs list counts as zero pages.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.zenratra.battleme.R
import com.zenratra.battleme.section.studio.beat.BeatsPageFragment

class BeatsPagerAdapter(
        fm: FragmentManager, var tabs: List<BeatsPageFragment.BeatTab>?
) : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int {
        return tabs?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // getOrNull gives an empty title when tabs is null or the position is out of range.
        when (tabs?.getOrNull(position)) {
            BeatsPageFragment.BeatTab.FAVORITE -> return TextUtils2.getString2(R.string.beats_tab_favorites)
            BeatsPageFragment.BeatTab.ALL -> return TextUtils2.getString2(R.string.beats_tab_all)
            BeatsPageFragment.BeatTab.LOCAL -> return TextUtils2.getString2(R.string.beats_tab_added)
            else -> return ""
        }
    }

    override fun getItem(position: Int): Fragment {
        tabs?.getOrNull(position)?.let {
            return BeatsPageFragment.create(it)
        }
        // Reached when tabs is null or the position lies outside it.
        throw IllegalArgumentException("not valid position for tab")
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so a
        // replaced tabs list shows up.
        return PagerAdapter.POSITION_NONE
    }
}
