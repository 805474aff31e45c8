package unnamed

import android.os.AsyncTask
import com.zenratra.battleme.v2.model.news.FeedSection

open class PrefetchFeedsTask : AsyncTask<Unit, Unit, Unit>() {

    override fun doInBackground(vararg params: Unit) {
        // Clears the cache, then refetches four sections and two tags in order, all on the
        // background thread.
        DraftRepository.getInstance().apply {
            clearCache()
            prefetchSection(FeedSection.MINE)
            prefetchSection(FeedSection.GENERAL)
            prefetchSection(FeedSection.HOT)
            prefetchSection(FeedSection.VIDEO)
            prefetchTag("purchase")
            prefetchTag("purchase_failed")
        }
    }
}
