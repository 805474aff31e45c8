/*
 * Forwards every call unchanged to AnalyticsManager, so callers reach auth tracking, session
 * clearing, flushing, initialization, purchase tracking and push-token setting through one object.
 * The only renaming is trackPurchaseEvent, which maps to AnalyticsManager.trackPurchase.
 */
package unnamed

import android.app.Application

/**
 * Facade for Analytics
 * Delegates to AnalyticsManager
 *
 */
object AnalyticsFacade {

    // ========== User ==========

    fun trackAuthEvent(hasSignUpParam: Boolean, errorTextRes: Int, provider: AuthProvider, title: String?) =
        AnalyticsManager.trackAuthEvent(hasSignUpParam, errorTextRes, provider, title)

    fun clearSession() =
        AnalyticsManager.clearSession()

    fun flush()  = AnalyticsManager.flush()

    fun initialize(application: Application) = AnalyticsManager.initialize(application)

    // ========== Purcases ==========

    fun trackPurchaseEvent(purchaseInfo: PurchaseInfo) = AnalyticsManager.trackPurchase(purchaseInfo)

    // ========== Token ==========
    
    fun setToken(pushToken: String) =  AnalyticsManager.setToken(pushToken)
    
}
