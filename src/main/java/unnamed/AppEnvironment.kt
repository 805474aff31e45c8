package unnamed

import android.os.Build
import com.zenratra.battleme.R

object AppEnvironment {

    /**
     * Resolved on every read; sdkInt is fixed when the object first loads.
     */
    val appName: String
        get() = R.string.app_name.string

    val sdkInt = Build.VERSION.SDK_INT

}
