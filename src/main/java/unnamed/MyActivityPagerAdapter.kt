/*
 * Builds a tab pager whose pages come from a list of integer tab codes given to setSections. Code
 * 0 gives a mentions page and code 1 gives an invites profile page for the current user. Until
 * setSections runs, the pager has no pages.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.users.profile.ProfileBasePageFragment
import com.zenratra.battleme.section.myactivity.MentionsFragment
import com.zenratra.battleme.v2.model.profile.ProfileSection
import unnamed.TextUtils2.getString2

class MyActivityPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val tabIndices = ArrayList<Int>()

    override fun getCount(): Int = tabIndices.size

    override fun getPageTitle(position: Int): CharSequence {
        // Codes other than 0 or 1 get an empty title here, but getItem throws for them, so only 0
        // and 1 should be passed in.
        return when (tabIndices[position]) {
            0 -> getString2(R.string.tab_mentions)
            1 -> getString2(R.string.invites_tab)
            else -> ""
        }
    }

    override fun getItem(position: Int): Fragment {
        return when (val intValue = tabIndices[position]) {
            0 -> MentionsFragment.create()
            1 -> ProfileBasePageFragment.create(ProfileSection.INVITES, UserSession.getUserId())
            else -> throw IllegalArgumentException("my activity: not valid tab index $intValue")
        }
    }

    /**
     * Replaces the whole list and then notifies the pager; order matters, e.g. [1, 0] puts invites
     * first.
     */
    fun setSections(sections: List<Int>) {
        tabIndices.clear()
        tabIndices += sections
        notifyDataSetChanged()
    }

}
