// Stand-in for the ThinkingData analytics SDK's ThinkingAnalyticsSDK (that SDK is not served).
package cn.thinkingdata.analytics

import org.json.JSONObject

/** An analytics instance: it keeps the events tracked, oldest first, as name and properties. */
open class ThinkingAnalyticsSDK {
    /** Whether app crashes are tracked. */
    @JvmField
    var mTrackCrash = false

    val events = ArrayList<Pair<String, JSONObject>>()

    /** Tracks a crash with [properties], then the end of the app's session. */
    fun trackAppCrashAndEndEvent(properties: JSONObject) {
        events.add("ta_app_crash" to properties)
        events.add("ta_app_end" to JSONObject())
    }
}
