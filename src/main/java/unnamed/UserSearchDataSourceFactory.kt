/*
 * Creates a UserSearchDataSource for the paging library with a fixed query and search type, and
 * posts each new source to sourceLiveData so observers can reach the current one.
 */
package unnamed

import androidx.lifecycle.MutableLiveData

import androidx.paging.DataSource
import com.zenratra.battleme.v2.model.User

internal class UserSearchDataSourceFactory(private val query: String?, private val searchType: SearchType) :
    DataSource.Factory<Int, User>() {

    val sourceLiveData =
        MutableLiveData<UserSearchDataSource>()

    override fun create(): UserSearchDataSource {
        val source =
            UserSearchDataSource(
                query,
                searchType,
            )
        // postValue hands the source to the main thread later, so create may be called from a
        // background thread.
        sourceLiveData.postValue(source)
        return source
    }

    enum class SearchType {
        GENERAL,
        OPPONENT,
        JUDGE
    }

}
