/*
 * The two draft sections, each carrying its title's string resource.
 */
package unnamed

import androidx.annotation.StringRes
import com.zenratra.battleme.R

enum class DraftSection(@StringRes val titleRes: Int) {
    LYRICS(R.string.draft_text_title), MEDIA(R.string.draft_tracks_title)
}
