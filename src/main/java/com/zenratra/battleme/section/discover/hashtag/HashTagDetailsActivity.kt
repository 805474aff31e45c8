/*
 * Hosts a hash tag details screen and picks its content fragment and title from either a full
 * HashTag parcel or just a tag name in the launching intent. It also owns one RecycledViewPool,
 * which it hands out through getViewHolder and clears in onDestroy.
 */
package com.zenratra.battleme.section.discover.hashtag

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.RecyclerView

import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import com.zenratra.battleme.v2.model.HashTag

import unnamed.HolderProvider

/**
 * Activity for hash tag details
 */
class HashTagDetailsActivity : BaseSecondLevelActivity(), HolderProvider {

    /**
     * Shared so that lists in the hosted content can reuse view holders while the activity lives.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    override fun createContentFragment2(): BaseFragment {
        // A parceled HashTag takes priority, and the plain name extra, the only one createIntent
        // sets, is the fallback.
        val hashTag = intent.getParcelableExtra<HashTag?>(ARG_HASH_TAG)
        return if (hashTag != null) HashTagDetailsFragment.newInstance(hashTag)
        else HashTagDetailsFragment.newInstance(intent.getStringExtra(ARG_HASH_TAG_NAME))
    }

    override fun getScreenTitle(): String {
        val hashTag = intent.getParcelableExtra<HashTag>(ARG_HASH_TAG)
        // Prefixes the tag with '#', so a tag named music shows as #music.
        return if (hashTag != null) "#${hashTag.name!!}" else "#${intent.getStringExtra(ARG_HASH_TAG_NAME)}"
    }

    override fun getViewHolder(): RecyclerView.RecycledViewPool {
        return recycledViewPool
    }

    override fun onDestroy() {
        super.onDestroy()
        recycledViewPool.clear()
    }

    companion object {

        private const val ARG_HASH_TAG = "ARG_HASH_TAG"
        private const val ARG_HASH_TAG_NAME = "ARG_HASH_TAG_NAME"

        /**
         * Returns intent to launch activity
         *
         * @param context Any context
         * @param tagName Hash tag name
         * @return Intent for activity
         */
        @JvmStatic
        fun createIntent(context: Context, tagName: String): Intent {
            val intent = Intent(context, HashTagDetailsActivity::class.java)
            intent.putExtra(ARG_HASH_TAG_NAME, tagName)
            return intent
        }
    }
}
