/*
 * Loads users to follow and sends one follow request for the ids the listener reports as selected.
 * As responses arrive, it switches the listener between its loading, list and empty states. Each
 * request gets a new callback object stored in a field. clearCallbacks only drops these references
 * and does not touch callbacks already passed to WebApiManager.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetListUsersResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response

class FollowUsersPresenter(private val listener: Listener) : BasePresenter() {

    private var users: List<User>? = null

    private var usersToFollowCallback: ApiCallback<GetListUsersResponse>? = null
    private var followCallback: ApiCallback<Any>? = null

    fun restoreState(savedState: Bundle?) {

    }

    fun clearCallbacks() {
        usersToFollowCallback = null
        followCallback = null
    }

    fun loadUsersToFollow() {
        listener.showLoading()

        usersToFollowCallback = createUsersToFollowCallback()
        WebApiManager.getApi().getUsersToFollow(20, usersToFollowCallback)
    }

    fun followSelectedUsers() {
        followUsers()
    }

    /**
     * The default argument asks the listener for its selection on every call. An empty selection
     * shows the empty state and sends no request.
     */
    private fun followUsers(users: Collection<Int> = this.listener.getSelectedUserIds()) {
        if (users.isEmpty()) {

            listener.showEmpty()
            return
        }

        listener.showLoading()

        followCallback = createFollowCallback()
        // All ids go in one request, joined by TextUtils2.joinToString.
        WebApiManager.getApi().followUsers(TextUtils2.joinToString(users), followCallback)
    }

    private fun createUsersToFollowCallback() = object : ApiCallback<GetListUsersResponse>() {

        override fun onRequestFinished(success: Boolean) {
            listener.hideLoading()
        }

        override fun onError(response: ErrorResponse?, error: RetrofitError?) {

            ErrorHandler2.handleError(response)
        }

        override fun onSuccess2(response1: GetListUsersResponse?, response: Response) {
            // A null response body stores null and passes null to showUsers.
            users = response1?.result
            listener.showUsers(users)
        }
    }

    private fun createFollowCallback() = object : ApiCallback<Any>() {

        // The success flag is ignored, so every call hides loading and then shows the empty state.
        override fun onRequestFinished(success: Boolean) {
            listener.hideLoading()
            listener.showEmpty()
        }

        // Errors are reported through ErrorHandler2.
        override fun onError(response: ErrorResponse?, error: RetrofitError?) {
            ErrorHandler2.handleError(response)
        }

        override fun onSuccess2(data: Any?, response: Response) {
            (listener.getContext() as? AppCompatActivity)?.supportFragmentManager?.run {

            }
        }
    }

    /**
     * Implemented by the view. getSelectedUserIds supplies the ids that followSelectedUsers sends.
     */
    interface Listener {
        fun getSelectedUserIds(): Collection<Int>
        fun getContext(): Context

        fun showLoading()
        fun hideLoading()

        fun showUsers(users: List<User>?)
        fun showEmpty()
    }
}
