/*
 * Wipes locally stored data on a background thread: the repository cache, four feed sections and
 * both purchase tables.
 */
package unnamed

import android.os.AsyncTask
import com.zenratra.battleme.v2.model.news.FeedSection

open class PrefetchFeedsTask : AsyncTask<Unit, Unit, Unit>() {

    /**
     * Runs off the main thread and produces no result, so nothing is posted back when it finishes.
     */
    override fun doInBackground(vararg params: Unit) {
        DraftRepository.getInstance().apply {
            clearCache()
            clearSection(FeedSection.MINE)
            clearSection(FeedSection.GENERAL)
            clearSection(FeedSection.HOT)
            clearSection(FeedSection.VIDEO)
            clearTable("purchase")
            clearTable("purchase_failed")
        }
    }
}
