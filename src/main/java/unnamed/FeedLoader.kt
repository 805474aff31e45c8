/*
 * Loads one feed item by uid on a background thread. It asks the web API synchronously first and
 * saves any result in DraftRepository. If nothing comes back, it reads a stored battle, track or
 * photo, chosen by the type part of the uid. A null uid, or a type other than those three, yields
 * null. The last delivered feed is kept so a restart delivers it again without a new request.
 */
package unnamed

import android.content.Context
import androidx.loader.content.AsyncTaskLoader
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError

internal class FeedLoader(context: Context?, val uid: String?) : AsyncTaskLoader<Feed>(context ?: BattleMeApplication.getAppContext()) {

    var cachedFeed: Feed? = null
    /**
     * The result is cached even while the loader is stopped, so onStartLoading can hand it back
     * later; it is forwarded only while the loader is started.
     */
    override fun deliverResult(feed: Feed?) {
        cachedFeed = feed
        if (isStarted) {
            super.deliverResult(feed)
        }
    }

    override fun loadInBackground(): Feed? {
        if (uid != null) {
            var feed: Feed? = null
            try {
                feed = WebApiManager.getApi().getFeedByUidSync(uid)
            } catch (error: RetrofitError) {

            }
            // A RetrofitError leaves feed null, which sends control to the local fallback below.
            if (feed != null) {
                DraftRepository.getInstance().saveFeed(feed)
                return feed
            }

            val (type, id) = UidContentType.splitUid(uid)
            when (type) {
                UidContentType.BATTLE -> return DraftRepository.getInstance().getRadioBattle(id)
                UidContentType.TRACK -> return DraftRepository.getInstance().getStoredTrack(id)
                UidContentType.PHOTO -> return DraftRepository.getInstance().getPhotoById(id)
                else -> {}
            }
        }

        return null
    }

    override fun onStartLoading() {
        // Deliver any previously loaded data immediately.
        val cachedFeed = cachedFeed
        if (cachedFeed != null) {
            deliverResult(cachedFeed)
        } else {
            forceLoad()
        }
    }
}
