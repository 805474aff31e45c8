/*
 * Pager adapter that builds one FeedPageFragment per feed section, with tab titles taken from
 * string resources. setSections replaces the whole list and notifies the pager. Every position is
 * reported as POSITION_NONE, so existing pages are recreated on each change instead of reused.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.feed.FeedPageFragment
import com.zenratra.battleme.v2.model.news.FeedSection

class FeedPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val feedSections = ArrayList<FeedSection>()

    override fun getCount() = feedSections.size

    override fun getPageTitle(position: Int): CharSequence {
        // The when has no else branch, so it has to cover every FeedSection value to compile.
        return when (feedSections[position]) {
            FeedSection.HOT -> BattleMeApplication.getAppContext().getString(R.string.feed_tab_hot)
            FeedSection.VIDEO -> TextUtils2.getString(R.string.feed_tab_video)
            FeedSection.GENERAL -> BattleMeApplication.getAppContext().getString(R.string.feed_tab_general)
            FeedSection.MINE -> BattleMeApplication.getAppContext().getString(R.string.feed_tab_mine)
        }
    }

    override fun getItem(position: Int): Fragment {
        return FeedPageFragment.newInstance(feedSections[position])
    }

    /**
     * The sections are copied into the internal list, so later changes to the caller's list don't
     * reach the pager.
     */
    fun setSections(sections: List<FeedSection>) {
        feedSections.clear()
        feedSections.addAll(sections)
        notifyDataSetChanged()
    }

    // Every page is reported as changed.
    override fun getItemPosition(`object`: Any) = POSITION_NONE
}
