/*
 * Positional paging source that sends both initial and range loads through loadPageWithCallbacks.
 * That method posts LOADING, asks the subclass's fetchPage for one page, and hands the items to
 * whichever paging callback was given. It then calls the onPageLoaded hook and posts LOADED, or
 * posts a parsed error on failure. Initial loads report into refreshState and range loads into
 * loadMoreState.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.paging.PositionalDataSource
import com.zenratra.battleme.v2.model.rest.ResourceState
import com.zenratra.battleme.v2.model.rest.response.TypedListHolder

abstract class ListLoader<T, CallbackType : TypedListHolder<out T>> : PositionalDataSource<T>() {

    private val refreshState = MutableLiveData<ResourceState>()
    private val loadMoreState = MutableLiveData<ResourceState>()

    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<T>) {
        loadPageWithCallbacks(offset = 0, limit = params.requestedLoadSize, callback = callback)
    }

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<T>) {
        loadPageWithCallbacks(offset = params.startPosition, limit = params.loadSize, rangeCallback = callback)
    }

    fun loadPageWithCallbacks(
            offset: Int,
            limit: Int,
            callback: LoadInitialCallback<T>? = null,
            rangeCallback: LoadRangeCallback<T>? = null
    ) {
        // With no paging callback there is nobody to receive items, so it returns without posting
        // any state.
        if (callback == null && rangeCallback == null) return

        // If both callbacks are passed, the refresh state is the one updated, while both callbacks
        // still get the items.
        val state = if (callback != null) refreshState else loadMoreState
        state.postValue(ResourceState.LOADING)

        fetchPage(offset, limit, object : Callback<CallbackType> {
            override fun onSuccess(response: CallbackType?) {
                // A null response is delivered as an empty page. The initial callback reports the
                // requested offset as the position, which is 0 when coming from loadInitial.
                val items = response?.getItems() ?: emptyList()
                callback?.onResult(items, offset)
                rangeCallback?.onResult(items)

                onPageLoaded(response)

                state.postValue(ResourceState.LOADED)
            }

            override fun onFailure(exception: Exception) {
                // On failure neither paging callback is called, so only the state LiveData
                // reflects the error.
                state.postValue(ResourceState.error(ApiCallback.parseError(exception)))
            }
        })
    }

    protected abstract fun fetchPage(offset: Int, limit: Int, callback: Callback<CallbackType>)

    protected open fun onPageLoaded(items: CallbackType?) {}

    interface Callback<T> {
        fun onSuccess(response: T?)
        fun onFailure(exception: Exception)
    }

    fun getRefreshState(): MutableLiveData<ResourceState> = refreshState

    fun getLoadMoreState(): MutableLiveData<ResourceState> = loadMoreState

}
