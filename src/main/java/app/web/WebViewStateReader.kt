/*
 * Exposes one WebState through a zero-argument function whose caseId picks the result. Case 0
 * reloads the current page with a cache-busting parameter, and case 4 marks the page ready. Every
 * other case returns a field or a derived value, and an unmatched caseId returns the WebView.
 */
package app.web

import android.util.Log
import bridge.PageTracer
import bridge.PageUrlHolder
import util.appendQueryParam
import util.cleanUrl
import webstate.LoadingStatus
import webstate.WebState

/**
 * WebState 相关的 lambda 实现。
 *
 * 按 caseId 读取 WebState 的状态值；caseId=0 执行手动重试，caseId=4 标记页面就绪。
 */
class WebViewStateReader(
    val state: WebState,
    val caseId: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (caseId) {
        0 -> {
            val tracer = state.tracer
            // Pre-increment, so the first retry logs and reports retryCount=1.
            val retryCount = ++state.retryCount
            WebState.logStep("retry", state.webView, "retryCount=$retryCount")
            val cacheBustKey = System.currentTimeMillis().toString()
            // 当前地址为空时依次回退到 WebView 地址和初始地址
            val currentUrl = state.currentUrl.ifEmpty { state.webView.url ?: state.initialUrl }
            // The cleaned URL gets _t set to the current milliseconds, giving each retry a
            // distinct address.
            val retryUrl = appendQueryParam(cleanUrl(currentUrl), "_t", cacheBustKey)
            Log.i("webTrace", "retry loadUrl=$retryUrl")
            // From the shown error page, the retry is reported, progress and readiness are reset
            // and load runs with "manualRetry". Otherwise the request is submitted to the loader
            // directly. Both paths restart the tracer and clear the failure flags first.
            if (state.errorPageShown) {
                val params = tracer.baseParams()
                params.put("trace_id", tracer.traceId)
                params.put("retry_url", retryUrl)
                params.put("retry_count", retryCount)
                PageTracer.report("retry_page_button_click", params)
                tracer.restart()
                state.currentUrl = retryUrl
                PageUrlHolder.update(retryUrl)
                state.loadFailed = false
                state.errorPageShown = false
                // Lets the white-screen tracker report again for the retried load.
                state.whiteScreenTracker.hasReported = false
                state.setState {
                    copy(progress = 0f, isLoading = true, status = LoadingStatus, pageReady = false)
                }
                state.load(retryUrl, "manualRetry")
            } else {
                tracer.restart()
                state.currentUrl = retryUrl
                PageUrlHolder.update(retryUrl)
                state.loadFailed = false
                state.errorPageShown = false
                state.loader.submit(state.requestFactory.create(retryUrl), true)
            }
            Unit
        }

        1 -> state.bridgeHolder?.jsBridge

        // True when either flag is set.
        2 -> state.loadFailed || state.errorPageShown

        3 -> state.stateFlow.value.pageReady

        4 -> {
            state.setState { copy(pageReady = true) }
            Unit
        }

        // Uses the same fallback chain as the retry, but without adding _t.
        5 -> cleanUrl(state.currentUrl.ifEmpty { state.webView.url ?: state.initialUrl })

        6 -> state.webView

        7 -> state.webView

        8 -> state.webView

        9 -> state.currentUrl

        10 -> state.loadFailed

        11 -> state.webView

        12 -> state.bridgeHolder

        13 -> state.webViewClient

        14 -> state.webChromeClient

        else -> state.webView
    }
}
