/*
 * Serves two roles chosen by caseId: case 0 registers WebState cleanup on dispose, and any other
 * case passes a timed-out URL to the white-screen tracker.
 */
package app.web

import android.util.Log
import androidx.compose.runtime.DisposableEffectScope
import webstate.WebState

/**
 * WebPageScreen 白屏检测回调。
 *
 * caseId=0: DisposableEffect 注册，离开时释放
 * caseId=1: onSilentTimeout（静默超时回调）
 */
class WhiteScreenCallback(val webState: WebState, val caseId: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (caseId) {
        // p1 must be a DisposableEffectScope; cleanup runs when the effect leaves composition.
        0 -> with(p1 as DisposableEffectScope) {
            onDispose { webState.cleanup() }
        }

        else -> {
            // The cast throws if p1 is null or not a String.
            val failedUrl = p1 as String
            Log.i("WhiteScreenTracker", "onSilentTimeout: $failedUrl")
            webState.whiteScreenTracker.handleSilentTimeout(failedUrl)
            Unit
        }
    }
}
