/*
 * Lists the onboarding pages, each with its title, action and image resources. fromName maps a
 * stored name back to a page and falls back to UNKNOWN.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zenratra.battleme.R

enum class OnboardingPage(
        @StringRes val titleRes: Int,
        @StringRes val actionRes: Int,
        @DrawableRes val imageRes: Int
) {
    PAGE_1(
            titleRes = R.string.onboarding_demos_page_1_title,
            actionRes = R.string.onboarding_demos_page_1_action,
            imageRes = R.drawable.bg_onboarding_page_content_battle
    ),
    PAGE_2(
            titleRes = R.string.onboarding_demos_page_2_title,
            actionRes = R.string.onboarding_demos_page_2_action,
            imageRes = R.drawable.bg_onboarding_page_content_audio_video
    ),
    PAGE_3(
            titleRes = R.string.onboarding_demos_page_3_title,
            actionRes = R.string.onboarding_demos_page_3_action,
            imageRes = R.drawable.bg_onboarding_page_content_beats
    ),

    /**
     * PAGE_TRIAL and UNKNOWN use 0 for every resource; Android never assigns 0 as a resource ID,
     * so callers must not load these values as resources.
     */
    PAGE_TRIAL(
            titleRes = 0,
            actionRes = 0,
            imageRes = 0
    ),

    UNKNOWN(
            titleRes = 0,
            actionRes = 0,
            imageRes = 0
    );

    companion object {
        fun fromName(pageName: String?): OnboardingPage {
            // The match is exact and case-sensitive. A null name or one like "page_1" returns
            // UNKNOWN instead of throwing as valueOf would.
            return values().firstOrNull { it.name == pageName } ?: UNKNOWN
        }
    }
}
