/*
 * Loads one page of user search results for a paged list, choosing the API call by search type.
 * Opponent and judge searches exclude the user currently chosen for that role in RecordingFlow,
 * and any other type runs a general user search. A null query is sent as an empty string.
 */
package unnamed

import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.rest.WebApiManager
import unnamed.UserSearchDataSourceFactory.SearchType

internal class UserSearchDataSource(
    private val query: String?,
    private val searchType: SearchType
) : ListLoader<User, ItemsResponse>() {

    override fun fetchPage(
        offset: Int,
        limit: Int,
        callback: ListLoader.Callback<ItemsResponse>
    ) {
        // The API calls are synchronous, and any exception thrown in this block, including one
        // from onSuccess, goes to onFailure instead of to the caller.
        try {
            val response = when (searchType) {
                SearchType.OPPONENT -> {
                    val excludeUserId = RecordingFlow.opponent?.uid
                    WebApiManager.getApi().searchBattleOpponentSync(query.orEmpty(), offset, limit, excludeUserId)
                }
                SearchType.JUDGE -> {
                    // Only the first selected judge is excluded from the results.
                    val excludeUserId = RecordingFlow.judges?.firstOrNull()?.uid
                    WebApiManager.getApi().searchBattleJudgeSync(query.orEmpty(), offset, limit, excludeUserId)
                }
                else -> {
                    WebApiManager.getApi().searchUsersSync(query.orEmpty(), offset, limit, false, false)
                }
            }
            callback.onSuccess(response)
        } catch (ex: Exception) {
            callback.onFailure(ex)
        }
    }

}
