package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.View

/**
 * Window setup of the edit-profile screen: its background image is drawn under a transparent
 * status bar.
 */
object ScreenHelper {
    @JvmStatic
    fun setUp(activity: Activity) {
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        activity.window.statusBarColor = Color.TRANSPARENT
    }
}
