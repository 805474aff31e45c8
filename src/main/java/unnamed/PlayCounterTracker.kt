package unnamed

import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Reports plays of remote tracks to the server: an attempt when playback of the track starts and a
 * play once the player has counted it as listened. Items without a remote track (beats, drafts,
 * local files) are not reported. The players decide when; a failed report is only logged.
 */
object PlayCounterTracker {

    @JvmStatic
    fun trackPlayAttempt(item: PlaybackItem?) {
        val uid = item?.currentTrack?.uid ?: return
        WebApiManager.getApi().logPlayAttempt(uid, ReportCallback("play attempt", uid))
    }

    @JvmStatic
    fun trackPlay(item: PlaybackItem?) {
        val uid = item?.currentTrack?.uid ?: return
        WebApiManager.getApi().logPlayActual(uid, ReportCallback("play", uid))
    }

    private class ReportCallback(private val what: String, private val uid: String) : ApiCallback<Void?>() {
        override fun onSuccess2(t: Void?, response: Response) {}

        override fun onError(response: ErrorResponse?, e: RetrofitError?) {
            Logger.warn("play counter: %s of %s not reported: %s", what, uid, response?.devMsg ?: e?.message)
        }
    }
}
