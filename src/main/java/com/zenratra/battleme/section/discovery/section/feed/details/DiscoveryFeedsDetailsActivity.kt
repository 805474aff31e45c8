/*
 * Opens the discovery feed details screen. newIntent stores a title and a collection uid as
 * extras. The title becomes the screen title, and the uid is passed on to
 * DiscoveryFeedsDetailsFragment.
 */
package com.zenratra.battleme.section.discovery.section.feed.details

import android.content.Context
import android.content.Intent
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity

class DiscoveryFeedsDetailsActivity : BaseSecondLevelActivity() {

    override fun createContentFragment2(): BaseFragment {
        return DiscoveryFeedsDetailsFragment.newInstance(intent.getStringExtra(ARG_COLLECTION_UID))
    }

    /**
     * A missing or null title extra shows as an empty title.
     */
    override fun getScreenTitle(): String = intent.getStringExtra(ARG_TITLE).orEmpty()

    /**
     * The extra keys are private, so the intent should be built with newIntent.
     */
    companion object {
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_COLLECTION_UID = "ARG_COLLECTION_UID"

        fun newIntent(context: Context, title: String?, collectionUid: String?): Intent =
            Intent(context, DiscoveryFeedsDetailsActivity::class.java).apply {
                this.putExtra(ARG_TITLE, title)
                this.putExtra(ARG_COLLECTION_UID, collectionUid)
            }
    }
}
