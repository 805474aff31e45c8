/*
 * Picks the audio to preview: the local or cached file when present, otherwise a remote "_preview"
 * variant of the url.
 */
package unnamed

import com.zenratra.battleme.v2.model.Beat

val Beat.previewUri: String
    get() {
        return if (BeatFileCache.isCached(this)) {
            if (BeatFileCache.isLocalUrl(this))
                url ?: ""
            else
                BeatFileCache.getBeatPath(this)
        } else {
            url?.let { uri -> uri.substringBeforeLast('.') + "_preview." + uri.substringAfterLast('.') } ?: ""
        }
    }
