package unnamed

import com.flurry.android.FlurryAgent

/**
 * Sends analytics events to Flurry: an event name with optional parameters (null values are sent
 * as "null"), or a timed event that runs until cancelTimedEvent ends it.
 */
object AnalyticsLogger {

    fun logEvent(event: String) {
        FlurryAgent.logEvent(event)
    }

    fun logEventWithParams(event: String, vararg params: Pair<String, Any?>) {
        FlurryAgent.logEvent(event, params.associate { it.first to it.second.toString() })
    }

    fun logEventWithMap(eventName: String, paramNameValueMap: Map<String, Any?>) {
        FlurryAgent.logEvent(eventName, paramNameValueMap.mapValues { it.value.toString() })
    }

    /** Key and value after each other: "key1", "value1", "key2", "value2" ... */
    fun logEventWithStrings(event: String, vararg keysAndValues: String) {
        FlurryAgent.logEvent(event, keysAndValues.toList().chunked(2).filter { it.size == 2 }.associate { it[0] to it[1] })
    }

    fun logTimedEvent(event: String, timed: Boolean) {
        FlurryAgent.logEvent(event, timed)
    }

    fun logTimedEventWithMap(event: String, timed: Boolean, params: Map<String, Any?>) {
        FlurryAgent.logEvent(event, params.mapValues { it.value.toString() }, timed)
    }

    fun cancelTimedEvent(event: String) {
        FlurryAgent.endTimedEvent(event)
    }
}
