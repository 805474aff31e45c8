/*
 * Loads discovery content and an online-user count and publishes them through LiveData for
 * observers. loadDiscovery raises loading, fetches content through WebApiManager and splits the
 * result into user sections and battle collection sections. startPolling refreshes the online
 * count every 15 seconds on a shared Handler until stopPolling is called.
 */
package unnamed

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.discovery.DiscoverySection
import com.zenratra.battleme.v2.model.discovery.DiscoverySectionType
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetDiscoveryContentResponse
import com.zenratra.battleme.v2.model.rest.response.UsersOnlineResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response

class DiscoveryViewModel : ViewModel() {
    val discoverySections = MutableLiveData<List<DiscoverySection<*>>>()
    val collectionSections = MutableLiveData<List<DiscoverySection<*>>>()
    val usersOnlineCount = MutableLiveData<Int>()
    val loading = MutableLiveData<Boolean>()

    /**
     * Handler() binds to the looper of whichever thread first reads this property.
     */
    val handler by lazy { Handler() }

    fun loadDiscovery() {
        loading.value = true

        // onError is empty, so after a failure both section lists keep their previous values.
        WebApiManager.getApi().getDiscoveryContent(object : ApiCallback<GetDiscoveryContentResponse>() {
            override fun onRequestFinished(update: Boolean) {
                loading.value = false
            }

            override fun onSuccess2(response2: GetDiscoveryContentResponse?, response: Response) {
                // Keeps only top battlers and featured users sections in a mutable ArrayList so a
                // header can be inserted; a null response or result yields null.
                val sections = response2?.result?.filterTo(ArrayList()) { section -> section.getType() == DiscoverySectionType.TOP_BATTLERS || section.getType() == DiscoverySectionType.FEATURED_USERS }
                val topBattlersSection = sections?.find { it.getType() == DiscoverySectionType.TOP_BATTLERS }

                // With no top battlers section but other sections present, a placeholder goes
                // first, e.g. [FEATURED_USERS] becomes [TOP_BATTLERS placeholder, FEATURED_USERS];
                // an empty list stays empty.
                if (topBattlersSection == null && !sections.isNullOrEmpty()) {
                    sections?.add(0, DiscoverySection<Any>(TextUtils2.getString2(R.string.screen_top_charts), null, null, _type = DiscoverySectionType.TOP_BATTLERS.name))
                }

                discoverySections.value = sections

                // Filters the original result, not the list above, so collections are published
                // independently.
                val collectionSections = response2?.result?.filter { section -> section.getType() == DiscoverySectionType.BATTLE_COLLECTION }
                this@DiscoveryViewModel.collectionSections.value = collectionSections
            }

            override fun onError(errorResponse: ErrorResponse?, error: RetrofitError?) {
            }
        })
    }

    fun loadUsersOnline() {
        // Without a network the request is skipped and the last count stays.
        if (NetworkUtil.isNetworkAvailable()) {
            WebApiManager.getApi().getUsersOnline(object : ApiCallback<UsersOnlineResponse>() {
                override fun onSuccess2(response2: UsersOnlineResponse?, response: Response) {
                    // A null body publishes 0.
                    usersOnlineCount.value = response2?.usersCount ?: 0
                }

                override fun onError(errorResponse: ErrorResponse?, error: RetrofitError?) {
                }
            })
        }
    }

    fun startPolling() {
        // Clearing pending callbacks first keeps repeated calls from stacking several polling
        // loops.
        stopPolling()
        loadUsersOnline()
        handler.postDelayed({ startPolling() }, 15_000)
    }

    fun stopPolling() {
        handler.removeCallbacksAndMessages(null)
    }
}
