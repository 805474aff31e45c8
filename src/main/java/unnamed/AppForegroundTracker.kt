/*
 * Works out whether any Activity of the app is visible by counting lifecycle callbacks, and tells
 * the optional listener when that changes. The counters live in the companion object, so every
 * instance and every StateChecks reads and updates the same numbers. onActivityStarted reports
 * foreground before it counts the start. onActivityStopped counts the stop before it checks, so
 * foreground and background each fire once per transition. Pause and resume also pass the activity
 * on to AdManager.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock

class AppForegroundTracker(var listener: AppForegroundTracker.ForegroundListener?) :
    Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * This class only ever increments these counters, and state is read from their
         * differences: 3 resumes and 2 pauses means one activity is still resumed.
         */
        var resumedCount = 0
        var pausedCount = 0
        var startedCount = 0
        var stoppedCount = 0

        val checks : StateChecks = AppForegroundTracker.StateChecks()
    }

    class StateChecks {
        /**
         * @return true if at least one Activity of the application is in resumed state
         */
        fun isResumed(): Boolean {
            return AppForegroundTracker.Companion.resumedCount > AppForegroundTracker.Companion.pausedCount
        }

        /**
         * @return true if at least one Activity of the application is in started state
         */
        fun isStarted(): Boolean {
            return AppForegroundTracker.Companion.startedCount > AppForegroundTracker.Companion.stoppedCount
        }
    }

    interface ForegroundListener {
        fun onForegroundChanged(newIsForeground: Boolean)
    }

    fun onAppForeground() {
        Logger.log("app goes foreground")
        listener?.onForegroundChanged(true)
    }

    fun onAppBackground() {
        Logger.log("app goes background")
        SystemClock.elapsedRealtime()
        listener?.onForegroundChanged(false)
    }

    override fun onActivityPaused(activity: Activity) {
        AppForegroundTracker.Companion.pausedCount++
        AdManager.initialize(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        AppForegroundTracker.Companion.resumedCount++
        AdManager.onStart(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        // Checked before incrementing, so only the first start reports foreground (started 0,
        // stopped 0 means nothing was visible); later starts while one is visible do not.
        if (!AppForegroundTracker.Companion.checks.isStarted()) {
            onAppForeground()
        }
        AppForegroundTracker.Companion.startedCount++
    }

    override fun onActivityStopped(activity: Activity) {
        // Incremented before the check so the last stop fires background: after 2 starts and 2
        // stops, isStarted is false.
        AppForegroundTracker.Companion.stoppedCount++
        if (!AppForegroundTracker.Companion.checks.isStarted()) {
            onAppBackground()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // do nothing
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // do nothing
    }

    override fun onActivityDestroyed(activity: Activity) {
        // do nothing
    }
}
