package unnamed

import android.os.Build
import com.zenratra.battleme.BattleMeApplication
import java.util.TimeZone

/**
 * Facts about the device and the build sent with sign-in and analytics.
 */
object DeviceUtil {

    private val context
        get() = BattleMeApplication.getAppContext()

    @JvmStatic
    fun getAndroidId(): String? = AppInfo2.getDeviceId()

    /** The hardware serial when the system gives it to apps, else null. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getSerialNumber(): String? = Build.SERIAL?.takeIf { it != Build.UNKNOWN }

    @JvmStatic
    fun getTimeZone(): String = TimeZone.getDefault().id

    /** The screen's smallest width, in dp. */
    @JvmStatic
    fun getScreenDimension(): Int = context.resources.configuration.smallestScreenWidthDp

    /** A screen at least 600 dp wide counts as a tablet. */
    @JvmStatic
    fun isTablet(): Boolean = getScreenDimension() >= 600

    @JvmStatic
    fun getAppVersion(): String = AppInfo2.getVersionName()

    @JvmStatic
    fun getBuildNumber(): Int = AppInfo2.getVersionCode()
}
