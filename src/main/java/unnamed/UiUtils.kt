/*
 * Static helpers for resources, screen metrics, the keyboard, fullscreen mode and screenshots.
 * They resolve resources through the application context, not the caller's. Resource lookups treat
 * id 0 as none and return 0, null or transparent without calling the resource system.
 * saveScreenshot reads the decor view's drawing cache, crops off the top band above the content,
 * writes a JPEG and returns a Uri, or null on any failure.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.v2.model.Density

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object UiUtils {

    @JvmStatic
    fun getString(resId: Int): String = TextUtils2.getString2(0 + resId)

    @JvmStatic
    fun getDimensionPixels(dimensRes: Int): Int = if (dimensRes == 0) 0 else BattleMeApplication.getAppContext().resources.getDimensionPixelSize(dimensRes)

    /**
     * Null for id 0 lets callers fall back with the elvis operator.
     */
    @JvmStatic
    fun getDrawable(drawableRes: Int): Drawable? = if (drawableRes == 0) null else ContextCompat.getDrawable(BattleMeApplication.getAppContext(), drawableRes)

    @JvmStatic
    fun getColor(colorRes: Int) = if (colorRes == 0) Color.TRANSPARENT else ContextCompat.getColor(BattleMeApplication.getAppContext(), colorRes)

    @JvmStatic
    fun getScreenSize(activity: Activity?): Point = if (activity == null) Point(1, 1) else getDisplaySize(activity.windowManager)

    @JvmStatic
    fun getDisplaySize(windowManager: WindowManager): Point {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size
    }

    fun dpToPx(dp: Float): Int {
        val resources = BattleMeApplication.getAppContext().resources
        // Truncates toward zero: 10 dp at density 2.75 is 27.5, returned as 27.
        return (dp * resources.displayMetrics.density).toInt()
    }

    fun getDisplayPixels(): Pair<Int, Int> {
        val resources = BattleMeApplication.getAppContext().resources
        val metrics = resources.displayMetrics
        return Pair(metrics.widthPixels, metrics.heightPixels)
    }

    @JvmStatic
    fun getDensity(): Density {
        val metrics = DisplayMetrics()
        (BattleMeApplication.getAppContext()?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay?.getMetrics(metrics)

        val density = metrics.density
        // Bounds are checked in ascending order, so 2.625 falls into xxhdpi and 3.5 into xxxhdpi.
        return when {
            density <= 1 -> Density.mdpi
            density <= 1.5 -> Density.hdpi
            density <= 2 -> Density.xhdpi
            density <= 3 -> Density.xxhdpi
            else -> Density.xxxhdpi
        }
    }

    @JvmStatic
    fun isMainThread() = Thread.currentThread() == Looper.getMainLooper().thread

    @JvmStatic
    fun hideKeyboard(activityContext: View?) {
        activityContext?.let {
            val imm = BattleMeApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    /**
     * Switches the window of the activity into or out of fullscreen mode.
     */
    @JvmStatic
    fun setFullscreen(context: Context, on: Boolean) {
        if (context is Activity) {
            if (on) {
                // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so each branch sets one
                // flag and clears the other. Contexts that are not an Activity are ignored.
                context.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                context.window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            } else {
                context.window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                context.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    @JvmStatic
    fun saveScreenshot(window: Window, fileToSaveInto: File): Uri? {
        var stream: FileOutputStream? = null
        var success = true
        try {
            window.decorView.isDrawingCacheEnabled = true
            val screenView = window.findViewById<View>(android.R.id.content)
            // The crop height is the display height minus the content height; for example 1920
            // minus 1848 leaves 72 px cut from the top.
            val statusBarHeight = getDisplaySize(window.windowManager).y - screenView.height
            val bitmapStatusBar = window.decorView.drawingCache
            val bitmap = Bitmap.createBitmap(bitmapStatusBar, 0, statusBarHeight,
                bitmapStatusBar.width, bitmapStatusBar.height - statusBarHeight, null, true)
            window.decorView.isDrawingCacheEnabled = false
            stream = FileOutputStream(fileToSaveInto)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
            stream.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            success = false
        } finally {
            // Errors on close are swallowed and do not change success.
            try {
                stream?.close()
            } catch (e: IOException) {
            }

        }


        var res: Uri? = null
        if (success && fileToSaveInto.exists()) {
            try {
                // Before N a plain file Uri is returned; from N on file Uris cannot be shared
                // between apps, so the FileProvider is used. If that throws, res stays null.
                res = if (AppEnvironment.sdkInt < Build.VERSION_CODES.N) {
                    Uri.fromFile(fileToSaveInto)
                } else {
                    FileProvider.getUriForFile(BattleMeApplication.getAppContext(), "co.raptech.studios.battleme.android.fileprovider", fileToSaveInto)
                }
            } catch (ignored: Exception) {
            }

        }

        return res
    }
}
