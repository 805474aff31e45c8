/*
 * Drives a paged top list from a search query and a filter. Both feed a mediator that emits the
 * latest pair; each pair creates a fresh paged holder with page size 30, and the four public
 * streams switch to that holder's data. Nothing loads until a query or filter value is set.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import androidx.paging.PagedList
import com.zenratra.battleme.v2.model.rest.ResourceState
import com.zenratra.battleme.v2.model.top.TopFilter
import com.zenratra.battleme.v2.model.top.TopItem

class TopViewModel(private val repository: TopSectionPager<TopItem<*>>) : ViewModel() {

    val filter: MutableLiveData<TopFilter?> = FilterLiveData()
    private val query: MutableLiveData<String?> = MutableLiveData()

    private val trigger = QueryFilterLiveData(query, filter)

    /**
     * Runs on every emission, so a refresh with the same query still builds a new paged holder.
     */
    private val results: LiveData<UpdatedPagedContentHolder<TopItem<*>>> = Transformations.map(trigger) {
        requestPage(it.first, it.second)
    }

    val pagedList: LiveData<PagedList<TopItem<*>>> = Transformations.switchMap(results) { it.pagedList }!!
    val resourceState: LiveData<ResourceState> = Transformations.switchMap(results) { it.resourceState }!!
    val refreshState: LiveData<ResourceState> = Transformations.switchMap(results) { it.refreshState }!!
    val updatedAt: LiveData<Long?> = Transformations.switchMap(results) { it.updatedAt }!!

    fun setFilter(topFilter: TopFilter) {
        // Compares by identity; because an unset filter reads as WEEK, setting WEEK first emits
        // nothing.
        if (filter.value !== topFilter) {
            filter.value = topFilter
        }
    }

    fun setQuery(q: String, force: Boolean = false) {
        // force lets the caller reload even when the query is unchanged.
        if (force || query.value != q) {
            query.value = q
        }
    }

    // Re-emits the current query so that the data is loaded again
    fun refresh() {
        // Setting a value dispatches even when it is equal, and before any query is set this emits
        // null.
        query.value = query.value
    }

    private fun requestPage(query: String?, filter: TopFilter?) =
        repository.createPagedData(query, filter, 30)

    class ViewModelFactory(private val repository: TopSectionPager<*>) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // Works only for view models with a public constructor taking a single
            // TopSectionPager; others fail with NoSuchMethodException.
            return modelClass.getConstructor(TopSectionPager::class.java).newInstance(repository)
        }
    }

    // Falls back to the default filter while no value has been set
    private class FilterLiveData : MutableLiveData<TopFilter?>() {
        /**
         * Also returns the default after null has been set explicitly.
         */
        override fun getValue(): TopFilter? = super.getValue() ?: defaultFilter
    }

    // Emits the latest query together with the latest filter whenever either changes
    private class QueryFilterLiveData(first: LiveData<String?>, second: LiveData<TopFilter?>) : MediatorLiveData<Pair<out String?, out TopFilter?>>() {
        init {
            // Reads the other source's current value, so a query emitted before any filter pairs
            // with WEEK.
            addSource(first) { value = Pair(it, second.value) }
            addSource(second) { value = Pair(first.value, it) }
        }
    }

    companion object {
        private val defaultFilter: TopFilter by lazy {
            TopFilter.WEEK
        }
    }
}
