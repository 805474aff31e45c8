/*
 * Loads the items of one discovery collection page by page into the shared feed page base class.
 * loadItems asks the API for 20 items, starting at the number already in the adapter. It then
 * passes completion, errors and results back to the base class handlers.
 */
package com.zenratra.battleme.section.discovery.section.feed.details

import android.os.Bundle
import com.zenratra.battleme.section.discover.hashtag.BaseFeedPageFragment
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetFeedItemsGeneralResponse
import unnamed.ApiCallback
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response

class DiscoveryFeedsDetailsFragment : BaseFeedPageFragment() {

    /**
     * This is read on the first load. A missing or null argument becomes an empty string.
     */
    private val collectionUid: String by lazy { arguments?.getString(ARG_COLLECTION_UID).orEmpty()}

    override fun loadItems(refresh: Boolean) {
        // The offset is the adapter's current count. For example, with 40 items shown, the request
        // covers items 40 to 59.
        WebApiManager.api.getDiscoveryCollectionFeedItems(
            collectionUid,
            feedAdapter.feedCount,
            20,
            object : ApiCallback<GetFeedItemsGeneralResponse>() {
                // The label is needed because the anonymous callback has its own
                // onRequestFinished, so an unqualified call would call itself.
                override fun onRequestFinished(refresh: Boolean) = this@DiscoveryFeedsDetailsFragment.onRequestFinished(refresh)
                override fun onError(response: ErrorResponse?, e: RetrofitError?) = onRequestError(response, e)
                // A null response passes a null result. The refresh flag comes from the enclosing
                // loadItems call.
                override fun onSuccess2(response: GetFeedItemsGeneralResponse?, response2: Response) = onItemsLoaded(response?.result, refresh)
            }
        )
    }

    companion object {
        private const val ARG_COLLECTION_UID = "ARG_COLLECTION_UID"

        fun newInstance(collectionUid: String?) = DiscoveryFeedsDetailsFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_COLLECTION_UID, collectionUid)
            }
        }
    }
}
