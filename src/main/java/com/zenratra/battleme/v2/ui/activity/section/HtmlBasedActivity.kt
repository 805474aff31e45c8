/*
 * Shows HtmlBasedFragment under the rules title, passing the activity's top arguments straight to
 * it; the cast requires the instantiated fragment to extend BaseFragment.
 */
package com.zenratra.battleme.v2.ui.activity.section

import androidx.fragment.app.Fragment
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.HtmlBasedFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import unnamed.TextUtils2

class HtmlBasedActivity : BaseSecondLevelActivity() {

    override fun createContentFragment2(): BaseFragment =
        Fragment.instantiate(this, HtmlBasedFragment::class.java.name, topArgs) as BaseFragment

    override fun getScreenTitle() = TextUtils2.getString(R.string.rules)
}
