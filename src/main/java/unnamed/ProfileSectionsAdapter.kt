/*
 * Feeds a profile view pager. setSections replaces the section list and notifies the pager, and
 * each page is a fragment built from its section and userId.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.users.profile.ProfileBasePageFragment
import com.zenratra.battleme.v2.model.profile.ProfileSection

class ProfileSectionsAdapter(fm: FragmentManager, var userId: Int) : FragmentPagerAdapter(fm) {

    private val sections = ArrayList<ProfileSection>()

    override fun getCount(): Int = sections.size

    override fun getItem(position: Int): Fragment {
        val section = sections[position]
        // userId is read only when a page is created, so changing it affects only pages created
        // afterwards.
        return ProfileBasePageFragment.create(section, userId)
    }

    override fun getPageTitle(position: Int): String {
        return when (sections[position]) {
            ProfileSection.BATTLES -> TextUtils2.getString2(R.string.battles_tab)
            ProfileSection.INVITES -> TextUtils2.getString2(R.string.invites_tab)
            else -> ""
        }
    }

    fun setSections(sections: List<ProfileSection>) {
        this.sections.clear()
        this.sections.addAll(sections)
        notifyDataSetChanged()
    }
}
