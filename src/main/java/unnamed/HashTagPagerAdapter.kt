package unnamed

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zenratra.battleme.R
import com.zenratra.battleme.section.discover.hashtag.BaseFeedPageFragment
import com.zenratra.battleme.section.discover.hashtag.HashTagPageFragment

/**
 * The pages of a hashtag screen, one feed per order (popular, recent). refresh reloads the pages
 * made so far.
 */
@Suppress("DEPRECATION")
class HashTagPagerAdapter(fragmentManager: FragmentManager, private val hashTagName: String?, private val sorts: List<HashTagSort>) :
    FragmentPagerAdapter(fragmentManager) {

    private val pages = mutableMapOf<Int, BaseFeedPageFragment>()

    override fun getCount() = sorts.size

    /** The page's section is the order's position in HashTagSort (0 popular, 1 recent). */
    override fun getItem(position: Int): Fragment = HashTagPageFragment.newInstance(hashTagName, sorts[position].ordinal)

    override fun getPageTitle(position: Int): CharSequence = TextUtils2.getString2(
        when (sorts[position]) {
            HashTagSort.POPULAR -> R.string.hashtag_tab_popular
            HashTagSort.RECENT -> R.string.hashtag_tab_recent
        }
    )

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        (fragment as? BaseFeedPageFragment)?.let { pages[position] = it }
        return fragment
    }

    fun refresh() {
        pages.values.filter { it.isAdded }.forEach { it.onRefresh() }
    }
}
