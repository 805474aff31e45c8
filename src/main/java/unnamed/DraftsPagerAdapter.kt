/*
 * Supplies one drafts page fragment per DraftSection to a view pager and titles each tab from that
 * section's string resource. The showOwn and showFavorites flags are read only when getItem builds
 * a page, so they must be set before pages are created; later changes reach only pages built
 * afterwards.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zenratra.battleme.section.draft.DraftsPageFragment

/**
 * Adapter for drafts pager
 */
class DraftsPagerAdapter(fm: FragmentManager, sections: Array<DraftSection>) : FragmentPagerAdapter(fm) {

    /**
     * Copies the given array into the adapter's own list; count, titles and pages all index into
     * it by position.
     */
    val tabs = arrayListOf<DraftSection>().apply { addAll(sections) }

    @JvmField var showOwn: Boolean = false
    @JvmField var showFavorites: Boolean = false

    override fun getCount(): Int {
        return tabs.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return TextUtils2.getString2(tabs[position].titleRes)
    }

    override fun getItem(position: Int): Fragment {
        return DraftsPageFragment.create(tabs[position], showOwn, showFavorites)
    }

    fun setShowOwn(show: Boolean) {
        showOwn = show
    }

    fun setShowFavorites(show: Boolean) {
        showFavorites = show
    }

}
