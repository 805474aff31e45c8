/*
 * ListLoader subclass for top-list pages that calls the API synchronously on the calling thread.
 * It picks the beat endpoint for the BEAT section and the feeds endpoint with the section's
 * apiType otherwise. Both get the same offset, limit, filter id and query. After each successful
 * page, onPageLoaded publishes the response's lastUpdatedAt through a LiveData.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import com.zenratra.battleme.v2.model.rest.response.TopItemsResponse
import com.zenratra.battleme.v2.model.top.TopFilter
import com.zenratra.battleme.v2.model.top.TopItem
import com.zenratra.battleme.v2.model.top.TopSection
import com.zenratra.battleme.v2.rest.WebApiManager

class TopItemsDataSource<T : TopItem<*>>(
        private val section: TopSection,
        private val query: String?,
        private val filter: TopFilter?
) : ListLoader<T, TopItemsResponse<T>>() {

    private val lastUpdatedAt = MutableLiveData<Long>()

    override fun fetchPage(offset: Int, limit: Int, callback: ListLoader.Callback<TopItemsResponse<T>>) {
        try {
            val response = if (section == TopSection.BEAT) {
                WebApiManager.getApi().getTopBeatSync(offset, limit, filter?.apiId, query)
            } else {
                WebApiManager.getApi().getTopFeedsSync(section.apiType, offset, limit, filter?.apiId, query)
            }
            // A response that is not a TopItemsResponse becomes null, which ListLoader delivers as
            // an empty page.
            callback.onSuccess(response as? TopItemsResponse<T>)
        } catch (exception: Exception) {
            // Any exception from the call is passed to onFailure, which posts an error state
            // instead of throwing.
            callback.onFailure(exception)
        }
    }

    override fun onPageLoaded(items: TopItemsResponse<T>?) {
        // A null response leaves the last published timestamp unchanged.
        items?.let {
            lastUpdatedAt.postValue(it.lastUpdatedAt)
        }
    }

    fun getLastUpdatedAtLiveData(): MutableLiveData<Long> {
        return lastUpdatedAt
    }

}
