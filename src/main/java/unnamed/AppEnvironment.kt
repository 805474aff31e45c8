/*
 * Reads the app name from resources and the device SDK level.
 */
package unnamed

import android.os.Build
import com.zenratra.battleme.R

object AppEnvironment {

    val appName: String
        get() = TextUtils2.getString(R.string.app_name)

    val sdkInt = Build.VERSION.SDK_INT

}
