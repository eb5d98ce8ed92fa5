// Stand-in for the ThinkingData analytics SDK's interface g (that SDK is not served).
package cn.thinkingdata.analytics

/** Something to run on an analytics instance. */
interface g_2 {
    fun b(thinkingSDK: ThinkingAnalyticsSDK)
}
