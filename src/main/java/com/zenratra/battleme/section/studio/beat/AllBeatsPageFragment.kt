/*
 * Shows the full beat catalogue with a search box that narrows it by text. Keystrokes are
 * debounced through a Handler: each qualifying change cancels the pending reload and schedules a
 * new one 500 ms later, which loads from offset 0 with the latest query. loadBeats first calls the
 * base method to set up the loading state, then asks the server for a page of 20 Android beats. If
 * the request fails, it reports the error and shows locally stored drafts, but only when the list
 * is still empty. The handler is created in onCreate and its pending reloads are dropped in
 * onStop.
 */
package com.zenratra.battleme.section.studio.beat

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.widget.SearchView
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.OsType
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetBeatsResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import kotlinx.android.synthetic.main.fragment_beats_page.*
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.DraftRepository

class AllBeatsPageFragment : BeatsPageFragment(), BeatsFragment.BeatItemListener, SearchView.OnQueryTextListener {

    private var handler: Handler? = null
    private var query = ""

    override fun onBeatUpdated(beat: Beat) {
        adapter?.updateFavorite(beat)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handler = Handler()
    }

    override fun onStop() {
        super.onStop()

        // Drops any scheduled search reload so it cannot fire while the fragment is stopped.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchView.visibility = View.VISIBLE
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(text: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                this@AllBeatsPageFragment.onQueryTextChange(newText)
                return false
            }
        })
    }

    override fun onQueryTextChange(newText: String): Boolean {
        if (newText != query) {
            // A reload is scheduled when the text got shorter, was cleared, or has at least 2
            // characters. For example, going from "" to "a" schedules nothing, "a" to "ab"
            // schedules a reload, and "ab" to "a" reloads because the text shrank.
            if (newText.length < query.length || (newText.isEmpty() || newText.length >= 2)) {
                // Cancelling first means that when keys are typed less than 500 ms apart, only the
                // last one triggers a load.
                handler?.removeCallbacksAndMessages(null)
                // Debounce typing before reloading the list
                handler?.postDelayed(object : Runnable {
                    override fun run() {
                        loadBeats(0, true, createLoadCallback())
                    }
                }, 500L)
            }
            // The query is stored even when no reload was scheduled, so the next load of any kind
            // uses this text.
            query = newText
        }
        return false
    }

    override fun onQueryTextSubmit(text: String): Boolean {
        return false
    }

    override fun loadBeats(offset: Int, reset: Boolean, callback: LoadCallback) {
        super.loadBeats(offset, reset, callback)

        // The page size of 20 matches the full-page check in the base load callback, which decides
        // whether a load-more row is added.
        WebApiManager.getApi().getBeats(offset, 20, OsType.ANDROID.id, query, null, object : ApiCallback<GetBeatsResponse<Beat>>() {

            override fun onSuccess2(response: GetBeatsResponse<Beat>?, response2: Response) {
                callback.onBeatsLoaded(response?.result, reset)
            }

            override fun onError(response: ErrorResponse?, error: RetrofitError?) {
                callback.onLoadError(response, error)
                loadLocalBeats(callback)
            }

            override fun onRequestFinished(success: Boolean) {
                callback.onLoadFinished()
            }
        })
    }

    private fun loadLocalBeats(callback: LoadCallback) {
        // The fallback only fills an empty list, so server results already on screen are not
        // replaced by local drafts.
        if (adapter != null && adapter?.itemCount == 0) {
            val localBeats = DraftRepository.getInstance().getBeats(false)
            callback.onBeatsLoaded(localBeats, true)
        }
    }
}
