/*
 * Declares a callback contract for restoring state from an optional Bundle and finishing.
 */
package unnamed

import android.os.Bundle

interface StateListener {
    fun onRestoreState(firstTime: Boolean, savedInstanceState: Bundle?)
    fun onFinish()

    companion object
}
