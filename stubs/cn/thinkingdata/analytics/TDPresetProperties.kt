// Stand-in for the ThinkingData analytics SDK's TDPresetProperties (that SDK is not served).
package cn.thinkingdata.analytics

object TDPresetProperties {
    /** Preset property names that are not to be sent. */
    @JvmField
    val disableList = ArrayList<String>()
}
