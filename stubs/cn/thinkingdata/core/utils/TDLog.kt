// Stand-in for the ThinkingData SDK's TDLog (that SDK is not served).
package cn.thinkingdata.core.utils

import android.util.Log

object TDLog {
    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
