/*
 * Reports whether the soft keyboard is open by checking whether the window's visible frame is more
 * than 50 dp shorter than the content view.
 */
package unnamed

import android.app.Activity
import android.graphics.Rect
import android.view.View

fun Activity.getActivityRootView(): View = findViewById(android.R.id.content)

fun Activity.isKeyboardOpen(): Boolean {
    val rect = Rect()
    getActivityRootView().getWindowVisibleDisplayFrame(rect)

    val heightDiff = getActivityRootView().height - rect.height()
    return heightDiff > UiUtils.dpToPx(50f)
}
