/*
 * Stores app-wide flags in a private SharedPreferences file. The file is opened from the
 * application context on the first getPrefs call. The two flags are properties delegated to
 * GlobalPreference entries that default to false.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.zenratra.battleme.BattleMeApplication

object AppPreferences {
    val prefsName = "PREFS_GLOBAL"

    /**
     * PrefsProvider runs only on the first read of prefsLazy.value.
     */
    private val prefsLazy = lazy(PrefsProvider)

    fun getPrefs() = prefsLazy.value

    private object PrefsProvider: ()->SharedPreferences {
        override fun invoke(): SharedPreferences {
            val context = BattleMeApplication.getAppContext()
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        }

    }


    private val onboardingTutorialShown = GlobalPreference("onboarding_tutorial_shown", false)

    private val analyticsNeedTrackAppOpened = GlobalPreference("analytics_need_track_app_opened_after_onboarding", false)

    /**
     * Onboarding is needed only while the tutorial flag is false and no user is logged in.
     */
    fun needsOnboarding() = !isOnboardingTutorialShown && !UserSession.isLoggedIn()

    var isOnboardingTutorialShown by onboardingTutorialShown

    var isAnalyticsNeedTrackAppOpenAfterOnboarding by analyticsNeedTrackAppOpened

}
