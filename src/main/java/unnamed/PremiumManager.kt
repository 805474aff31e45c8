package unnamed

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenratra.battleme.BattleMeApplication

/**
 * Tells the screens that the user has just become premium (a local broadcast), e.g. so that the
 * profile reloads.
 */
object PremiumManager {

    private const val ACTION_BECOME_PREMIUM = "com.zenratra.battleme.action.BECOME_PREMIUM"

    fun broadcastBecomePremium() {
        LocalBroadcastManager.getInstance(BattleMeApplication.getAppContext()).sendBroadcast(Intent(ACTION_BECOME_PREMIUM))
    }

    fun registerPremiumReceiver(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(BattleMeApplication.getAppContext()).registerReceiver(receiver, IntentFilter(ACTION_BECOME_PREMIUM))
    }

    fun unregisterPremiumReceiver(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(BattleMeApplication.getAppContext()).unregisterReceiver(receiver)
    }
}
