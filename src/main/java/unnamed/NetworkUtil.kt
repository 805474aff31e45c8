/*
 * Reports network connectivity through static helpers callable from Java. checkConnection keeps
 * the last result and its time in shared fields, so callers can reuse a recent answer instead of
 * querying the system again. isWifiConnected always queries the system and never touches that
 * cache.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.SystemClock

import com.zenratra.battleme.BattleMeApplication

object NetworkUtil {

    /**
     * Milliseconds, compared against SystemClock.elapsedRealtime.
     */
    private const val CHECK_CONNECTION_INTERVAL: Long = 5000
    private var lastCheckTime: Long = 0
    /**
     * Stays false until the first check, and is overwritten by every refresh.
     */
    var cachedConnected: Boolean = false

    /**
     * Uses checkConnection's default forceRefresh = true, so every read queries the system.
     */
    @JvmStatic
    val isConnected: Boolean
        get() = checkConnection()

    @JvmStatic
    fun isNetworkAvailable(): Boolean = isConnected

    // Re-reads the network state when forced or when the cached value is older than the interval
    @JvmStatic
    fun checkConnection(forceRefresh: Boolean = true): Boolean {
        // With forceRefresh false, a check 3000 ms after the last one returns the cached value,
        // while one after 6000 ms refreshes it.
        if (forceRefresh || SystemClock.elapsedRealtime() - lastCheckTime > CHECK_CONNECTION_INTERVAL) {
            val networkInfo = getNetworkInfo(BattleMeApplication.getAppContext())
            cachedConnected = networkInfo != null && networkInfo.isConnectedOrConnecting
            lastCheckTime = SystemClock.elapsedRealtime()
        }
        return cachedConnected
    }

    @JvmStatic
    fun isWifiConnected(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)
        // Only a fully connected network counts here, unlike isConnectedOrConnecting above.
        return networkInfo != null && networkInfo.isConnected && networkInfo.type == ConnectivityManager.TYPE_WIFI
    }

    private fun getNetworkInfo(context: Context): NetworkInfo? {
        // If the service is missing or not a ConnectivityManager, this is null and both checks
        // report false.
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        return connMgr?.activeNetworkInfo
    }
}
