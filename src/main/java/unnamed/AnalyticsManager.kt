package unnamed

import android.app.Application

/**
 * The analytics back-end AnalyticsFacade forwards to. No analytics server is reached from here:
 * each event goes to the app's log, with the signed-in user it was sent for.
 */
object AnalyticsManager {

    private var userId: Int? = null

    fun initialize(application: Application) {
        Logger.info("analytics: start %s", application.packageName)
    }

    fun trackAuthEvent(signUp: Boolean, userId: Int, provider: AuthProvider, region: String?) {
        this.userId = userId
        Logger.info("analytics: %s user %d via %s (%s)", if (signUp) "sign up" else "login", userId, provider.name, region)
    }

    fun clearSession() {
        Logger.info("analytics: new session of user %s", userId)
    }

    fun flush() {
        Logger.info("analytics: flush")
    }

    fun trackPurchase(purchaseInfo: PurchaseInfo) {
        Logger.info("analytics: purchase %s by user %s", purchaseInfo.productId, userId)
    }

    fun setToken(pushToken: String) {
        Logger.info("analytics: push token %s for user %s", pushToken, userId)
    }
}
