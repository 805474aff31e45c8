/*
 * Pairs background and text color resources for light and dark backgrounds so that text stays
 * readable on each.
 */
package unnamed

import androidx.annotation.ColorRes
import com.zenratra.battleme.R

enum class ThemeColors(@ColorRes val backgroundColor: Int, @ColorRes val textColor: Int) {
    LIGHT_BG(backgroundColor = R.color.white, textColor = R.color.black_almost_no_transparency),
    DARK_BG(backgroundColor = R.color.bg_theme_dark, textColor = R.color.white)
}
