/*
 * Decides what a back press does by trying each handler in turn and returning Unit as soon as one
 * acts. A visible custom view is hidden first. Next the page's own back stack is popped, then the
 * navigator pops. After that, if exit interception is enabled and not expired and a bridge exists,
 * an asynchronous exit query is launched on the exit handler's scope. Only when none of these
 * applies is the hosting Activity finished. The exit handler's pendingJob, requestCount and
 * requestId carry state between presses.
 */
package app.web

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.State
import app.web.whiteScreen.ExitInterceptConfig
import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.launch
import webstate.WebState
import webstate.WebViewState

/**
 * WebPageScreen 返回键处理器。
 *
 * 按优先级依次处理：退出全屏视图 → 页面内返回栈 → 导航栈返回 → 网页异步退出确认 → 默认处理。
 */
class BackPressHandler(
    val webState: WebState,
    val backDispatcher: Navigator,
    val viewState: State<WebViewState>,
    val context: Context,
    val unhandledHandler: UnhandledBackHandler,
) : () -> Any? {
    override fun invoke(): Any? {
        // 存在全屏视图时先退出全屏
        if (viewState.value.customView != null) {
            webState.hideCustomView(true)
            return Unit
        }
        // Finishes the Activity only when the context is one, otherwise does nothing; it is also
        // handed to awaitExitDecision as its fallback.
        val onUnhandled: () -> Unit = { (context as? Activity)?.finish() }
        // 1. 页面内返回栈：弹出最后一层并通知网页
        val stack = webState.backStack
        if (stack.isNotEmpty()) {
            // Only the top entry is removed; if no bridge is attached the entry is still popped
            // but no onNativeBack event is sent.
            stack.removeAt(stack.lastIndex)
            webState.bridgeHolder?.jsBridge?.emit("onNativeBack", null)
            return Unit
        }
        // 2. 导航栈可返回时交给导航器
        if (backDispatcher.canPop) {
            backDispatcher.pop()
            return Unit
        }
        // 3. 网页开启了退出拦截时，异步询问网页是否允许退出
        val exitHandler = webState.exitHandler
        val config = exitHandler.config
        if (config.enabled) {
            val expiresAt = config.expiresAt
            // expiresAt is compared on the elapsedRealtime clock. With expiresAt 5000 and now
            // 5001, the config is reset and this press falls through to onUnhandled.
            if (expiresAt != null && SystemClock.elapsedRealtime() > expiresAt) {
                exitHandler.config = ExitInterceptConfig()
            } else {
                val bridge = exitHandler.bridgeProvider()
                if (bridge != null) {
                    val pendingJob = exitHandler.pendingJob
                    // A press while the previous query is still active is consumed without
                    // starting another one.
                    if (pendingJob == null || !pendingJob.isActive) {
                        exitHandler.requestCount++
                        val stamp = System.currentTimeMillis().toString(36)
                        // The count is incremented first, so the second request yields
                        // "exit-<base-36 millis>-2".
                        val requestId = "exit-$stamp-${exitHandler.requestCount}"
                        exitHandler.requestId = requestId
                        exitHandler.requestTime = SystemClock.elapsedRealtime()
                        exitHandler.pendingJob = exitHandler.scope.launch {
                            exitHandler.awaitExitDecision(bridge, requestId, onUnhandled)
                        }
                    }
                    return Unit
                }
            }
        }
        // 4. 无人处理时走默认逻辑
        onUnhandled()
        return Unit
    }
}
