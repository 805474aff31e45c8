/*
 * Sends events and user properties to Firebase Analytics. trackAuth and trackShare build key/value
 * pairs, which go through logEventPairs and logEventWithParams into a Bundle and then through
 * logEvent to Firebase. Along the way, event names and keys have non-word characters replaced by
 * underscores and are cut to 40 characters. User property names are cut to 24 characters and their
 * values to 36. The Firebase instance is shared and created on first use.
 */
package unnamed

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.zenratra.battleme.BattleMeApplication

/**
 * Analytics Tracker
 * Tracks user events and user properties
 */
object AnalyticsTracker4 {

    /**
     * Created lazily on first access, so the application context must already be available by the
     * first tracking call.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(BattleMeApplication.getAppContext())
    }

    val analytics: FirebaseAnalytics get() = firebaseAnalytics
    
    // ========== Authentication Events ==========

    fun trackAuth(hasSignUpParam: Boolean, provider: AuthProvider) {
        val name = if (hasSignUpParam) FirebaseAnalytics.Event.SIGN_UP else FirebaseAnalytics.Event.LOGIN
        val method = FirebaseAnalytics.Param.METHOD to provider.provider
        logEventPairs(name, method)
    }

    // ========== Generic Events ==========
    
    fun logEvent(name: String, bundle: Bundle?) {
        // Cuts the name to its first 40 characters. A 50-character name keeps 40, and a shorter
        // name passes through whole because coerceAtMost never exceeds its length.
        analytics.logEvent(name.substring(0, name.length.coerceAtMost(40)), bundle)
    }
    
    fun logEventWithParams(name: String, params: Map<String, Any?>?) {
        // A null params map gives a null bundle, so the event is logged with no parameters.
        val bundle = params?.let {
            Bundle().apply {
                params.forEach { (key, value) ->
                val sanitizedKey = key.replace(Regex("\\W"), "_")
                // For example, "user-id" becomes "user_id". This inner name shadows the event name
                // only inside the loop. Keys that collapse to the same name overwrite each other
                // in the Bundle, and the last one wins.
                val name = sanitizedKey.substring(0, sanitizedKey.length.coerceAtMost(40))
                    // Double is checked before Number, so it keeps its fraction. Other numbers
                    // such as Int or BigDecimal become longs, which drops any fraction. Booleans
                    // and nulls are stored as the strings "true", "false" or "null".
                    when (value) {
                        is Float -> putDouble(name, value.toDouble())
                        is Double -> putDouble(name, value)
                        is Number -> putLong(name, value.toLong())
                        else -> putString(name, value.toString())
                    }
                }
            }
        }
        // Uses the function's own event name, not the loop variable. That name is sanitized here
        // and truncated later in logEvent.
        logEvent(name.replace(Regex("\\W"), "_"), bundle)
    }

    fun logEventPairs(name: String, vararg pairs: Pair<String, Any>) {
        // If the same key appears twice, mapOf keeps the later pair.
        logEventWithParams(name, mapOf(*pairs))
    }

    // ========== Utility Events ==========
    
    fun trackShare(contentType: String) {
        logEventPairs(FirebaseAnalytics.Event.SHARE, FirebaseAnalytics.Param.CONTENT_TYPE to contentType)
    }
    
    // ========== User Properties ==========
    
    fun setUserId2(userId: Int?) {
        analytics.setUserId(userId?.toString())
    }
    
    fun setUserProperty(name: String, value: Any?) {
        val sanitizedName = name.replace(Regex("\\W"), "_")
        val text = value?.toString()
        // A null value passes null and is not truncated. For example, a 50-character value is
        // stored as its first 36 characters.
        analytics.setUserProperty(sanitizedName.substring(0, sanitizedName.length.coerceAtMost(24)), text?.substring(0, text.length.coerceAtMost(36)))
    }
    
}
