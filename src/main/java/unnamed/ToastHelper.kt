/*
 * Turns a string resource or a text into a toast on the application context, whatever thread
 * calls. Every public overload funnels into the private show. That method drops null or empty
 * text, takes LENGTH_LONG or LENGTH_SHORT and an optional gravity, and builds the toast on the
 * main looper.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import com.zenratra.battleme.BattleMeApplication

/**
 * Shows toasts on the application context from any thread. A toast is long unless useLongDuration
 * is false; a gravity puts it at that place on the screen (81 = bottom, centred).
 */
object ToastHelper {

    /**
     * Made on first use; posting to it is how calls from background threads reach the main thread,
     * where the toast is built and shown.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    @JvmOverloads
    fun showToast(@StringRes textRes: Int, useLongDuration: Boolean = true) =
        showText(TextUtils2.getString2(textRes), useLongDuration)

    @JvmStatic
    @JvmOverloads
    fun showToast(text: String?, useLongDuration: Boolean = true) = showText(text, useLongDuration)

    /**
     * Always uses the long duration; an Int second argument selects this overload rather than the
     * Boolean one.
     */
    @JvmStatic
    fun showToast(@StringRes textRes: Int, gravity: Int) = showWithGravity(textRes, gravity)

    @JvmStatic
    @JvmOverloads
    fun show(@StringRes textRes: Int, useLongDuration: Boolean = true) = showToast(textRes, useLongDuration)

    @JvmStatic
    @JvmOverloads
    fun show(text: String?, useLongDuration: Boolean = true) = showText(text, useLongDuration)

    @JvmStatic
    @JvmOverloads
    fun showMessage(@StringRes textRes: Int, useLongDuration: Boolean = true) = showToast(textRes, useLongDuration)

    @JvmStatic
    @JvmOverloads
    fun showMessage(text: String?, useLongDuration: Boolean = true) = showText(text, useLongDuration)

    @JvmStatic
    fun showRes(@StringRes textRes: Int) = showToast(textRes)

    @JvmStatic
    fun showTextRes(@StringRes textRes: Int) = showToast(textRes)

    @JvmStatic
    fun showError(@StringRes textRes: Int) = showToast(textRes)

    @JvmStatic
    fun showInfo(@StringRes textRes: Int) = showToast(textRes)

    @JvmStatic
    @JvmOverloads
    fun showToastText(text: String?, useLongDuration: Boolean = true) = showText(text, useLongDuration)

    @JvmStatic
    fun showWithGravity(@StringRes textRes: Int, gravity: Int) =
        show(TextUtils2.getString2(textRes), Toast.LENGTH_LONG, gravity)

    @JvmStatic
    fun showTextWithGravity(text: String?, gravity: Int) = show(text, Toast.LENGTH_LONG, gravity)

    /** An empty or null text shows nothing. */
    @JvmStatic
    @JvmOverloads
    fun showText(text: String?, useLongDuration: Boolean = true) =
        show(text, if (useLongDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT, null)

    private fun show(text: String?, duration: Int, gravity: Int?) {
        if (text.isNullOrEmpty()) return
        val action = Runnable {
            val toast = Toast.makeText(BattleMeApplication.getAppContext(), text, duration)
            // Both offsets are zero, so the toast sits exactly where the gravity puts it.
            if (gravity != null) toast.setGravity(gravity, 0, 0)
            toast.show()
        }
        // On the main thread the toast shows at once, in call order; from another thread it is
        // posted, and the caller returns before it appears.
        if (Looper.myLooper() == Looper.getMainLooper()) action.run() else mainHandler.post(action)
    }
}
