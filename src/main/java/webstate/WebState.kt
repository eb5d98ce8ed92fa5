package webstate

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.ui.util.ComposeHelpers
import app.web.WebPageScreen
import app.web.WebViewStateReader
import app.web.WhiteScreenCallback
import app.web.whiteScreen.ExitInterceptConfig
import app.web.whiteScreen.PageResolver
import bridge.PageTracer
import bridge.PageUrlHolder
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import providers.AppViewModel
import providers.HttpsPageTask
import screens.WebViewProvider

/** One page screen's browser: its WebView with clients, loader, tracer, trackers and bridge. */
class WebState(
    private val context: Context,
    val initialUrl: String,
    val appViewModel: AppViewModel,
    val httpsPageTask: HttpsPageTask,
    private val resolver: PageResolver,
) : ScreenModel {
    /**
     * elapsedRealtime keeps counting in deep sleep; signals timed at or before this moment are
     * ignored by onSignal.
     */
    private val createdAt = SystemClock.elapsedRealtime()
    private val state = MutableStateFlow(WebViewState())
    val stateFlow: StateFlow<WebViewState> = state

    /**
     * update retries until it stores a value computed from the latest one, so [update] may run
     * more than once and must have no side effects.
     */
    fun setState(update: WebViewState.() -> WebViewState) = state.update(update)

    var currentUrl = ""
    var retryCount = 0
    var loadFailed = false
    var errorPageShown = false

    /** The page's own back stack (entries it pushed through the bridge). */
    val backStack = mutableListOf<String>()
    val webView = WebView(context)
    /**
     * The lambda reads currentUrl at each call, so trace params carry the URL current at report
     * time.
     */
    val tracer = LoadTracer { currentUrl }
    val requestFactory = RequestFactory(tracer)
    val loader = PageLoader(webView)
    val whiteScreenTracker = WhiteScreenTracker(this)
    /**
     * Set to null in onDispose; the exit handler and any late page call then find no bridge.
     */
    var bridgeHolder: BridgeHolder? = BridgeHolder(this)
    /**
     * The provider reads bridgeHolder on each call, so a disposed screen or a new document yields
     * null.
     */
    val exitHandler = ExitHandler(screenModelScope) { bridgeHolder?.jsBridge }
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Callbacks from any WebView other than the one the resolver returns now are dropped as stale.
     */
    private val currentView: WebViewProvider = { resolver.currentWebView() }

    val webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            if (ComposeHelpers.isStaleWebView("onPageStarted", view, currentView)) return
            currentUrl = url
            PageUrlHolder.update(url)
            // A new document has not connected its bridge yet and owns none of the old one's state.
            bridgeHolder?.jsBridge = null
            // The previous document's back entries and exit interception belong to it and do not
            // carry over.
            backStack.clear()
            exitHandler.config = ExitInterceptConfig()
            // Restarts the 15 s silence timer; a finish or an error page stops it.
            whiteScreenTracker.start(url)
            setState { copy(isLoading = true, pageReady = false) }
        }

        override fun onPageFinished(view: WebView, url: String) {
            if (ComposeHelpers.isStaleWebView("onPageFinished", view, currentView)) return
            whiteScreenTracker.stop()
            setState { copy(isLoading = false, progress = 1f) }
        }

        // The old form of the callback comes for the main frame only.
        @Suppress("OVERRIDE_DEPRECATION")
        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            if (ComposeHelpers.isStaleWebView("onReceivedError", view, currentView)) return
            loadFailed = true
            showErrorPage(errorCode)
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, response: WebResourceResponse) {
            // Only main-frame answers of 400 and up count; failing subresources leave the page
            // showing.
            if (!request.isForMainFrame || response.statusCode < 400) return
            if (ComposeHelpers.isStaleWebView("onReceivedHttpError", view, currentView)) return
            showErrorPage(response.statusCode)
        }
    }

    val webChromeClient = object : WebChromeClient() {
        // The engine reports 0 to 100; e.g. 45 becomes 0.45f.
        override fun onProgressChanged(view: WebView, newProgress: Int) = setState { copy(progress = newProgress / 100f) }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // Kept so hideCustomView can tell the engine the view is gone.
            customViewCallback = callback
            setState { copy(customView = view) }
        }

        // The engine itself asked to hide the view, so it is not told again.
        override fun onHideCustomView() = hideCustomView(false)
    }

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Clients and the bridge are set before the first load so none of its callbacks or page
        // calls are missed.
        webView.webViewClient = webViewClient
        webView.webChromeClient = webChromeClient
        // The holder is never null during construction; onDispose clears it only later.
        webView.addJavascriptInterface(bridgeHolder!!, BRIDGE_NAME)
        load(initialUrl, "initial")
    }

    fun load(url: String, reason: String) {
        logStep("load", webView, "reason=$reason url=$url")
        // Not forced, so the loader ignores a URL equal to the last one it loaded.
        loader.submit(requestFactory.create(url), false)
    }

    /** Shows the error screen for [code]: negative for a failed load, else the server's error status. */
    fun showErrorPage(code: Int) {
        errorPageShown = true
        // The error page ends the load, so the silence timer must not fire and report it too.
        whiteScreenTracker.stop()
        PageTracer.report("error_page_show", tracer.baseParams().put("trace_id", tracer.traceId).put("code", code))
        setState { copy(isLoading = false, status = LoadingStatus(code)) }
    }

    /** Leaves full screen; [notifyPage] tells the engine the view was hidden. */
    fun hideCustomView(notifyPage: Boolean) {
        val callback = customViewCallback
        // Cleared before notifying, so a repeated hide finds no callback and the engine is told at
        // most once.
        customViewCallback = null
        setState { copy(customView = null) }
        if (notifyPage) callback?.onCustomViewHidden()
    }

    /** A page asked to open a URL: the top screen opens it in a new screen, or outside when external. */
    fun handleEvent(event: PageEvent?, screen: Screen, navigator: Navigator, pageViewModel: WebPageViewModel, httpsPageTask: HttpsPageTask) {
        // Only the top screen acts, so a screen under another neither pushes nor opens the same
        // event.
        if (event == null || navigator.lastItem != screen) return
        // Cleared before acting so the same event is not handled again.
        pageViewModel.event.value = null
        if (event.external) httpsPageTask.open(event.url) else navigator.push(WebPageScreen(event.url))
    }

    /** A signal from outside the page: opens its URL here, or outside when external; older signals are past. */
    fun onSignal(signal: PageEvent, httpsPageTask: HttpsPageTask) {
        if (signal.timestamp <= createdAt) return
        if (signal.external) httpsPageTask.open(signal.url) else load(signal.url, "signal")
    }

    /** The screen left composition: stops what runs only while it is shown. */
    fun cleanup() {
        whiteScreenTracker.stop()
        // A back-press still waiting for the page's answer is abandoned.
        exitHandler.pendingJob?.cancel()
    }

    override fun onDispose() {
        // The page loses its bridge before the WebView is destroyed, so no call reaches a
        // destroyed view.
        webView.removeJavascriptInterface(BRIDGE_NAME)
        bridgeHolder = null
        webView.destroy()
    }

    /** The page's calls, as `AppBridge.postMessage(name, json)`; they arrive on the bridge thread. */
    class BridgeHolder(private val state: WebState) {
        /** Set once the page on screen connects ("ready"). */
        var jsBridge: JsBridge? = null

        @JavascriptInterface
        fun postMessage(name: String, json: String?) {
            // Page calls run on a WebView thread; handling moves into the screen's scope. A null
            // json counts as "{}", and malformed JSON makes JSONObject throw inside the coroutine.
            state.screenModelScope.launch { handle(name, JSONObject(json ?: "{}")) }
        }

        private fun handle(name: String, data: JSONObject) {
            // Unknown names are ignored. In exitIntercept a ttl becomes an elapsedRealtime
            // deadline: ttl 3000 at 10000 gives 13000; no ttl gives null.
            when (name) {
                "ready" -> {
                    // A new document's "ready" replaces any bridge kept from earlier.
                    jsBridge = JsBridge(state.webView)
                    WebViewStateReader(state, 4)()
                }
                "pushBack" -> state.backStack.add(data.optString("name"))
                "exitIntercept" -> state.exitHandler.config = ExitInterceptConfig(
                    data.optBoolean("enabled"),
                    if (data.has("ttl")) SystemClock.elapsedRealtime() + data.getLong("ttl") else null,
                )
                "exitDecision" -> state.exitHandler.onExitDecision(data.optString("requestId"), data.optBoolean("allow"))
                "open" -> ViewModelProvider(state.context as ViewModelStoreOwner)[WebPageViewModel::class.java]
                    .event.value = PageEvent(data.getString("url"), data.optBoolean("external"))
            }
        }
    }

    /** Sends events to the page as DOM events on `window`. */
    class JsBridge(private val webView: WebView) {
        fun emit(event: String, detail: Any?) {
            // [detail] goes into the script as an expression, so pass JSON text such as
            // {"requestId":"r1"}; [event] sits inside single quotes.
            webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('$event',{detail:$detail}))", null)
        }
    }

    companion object {
        const val BRIDGE_NAME = "AppBridge"

        fun logStep(step: String, view: WebView, detail: String) {
            // The identity hash tells WebView instances apart in the log.
            Log.i("webTrace", "$step hash=${System.identityHashCode(view)} url=${view.url} $detail")
        }
    }
}

/** Back-press exit interception: asks the page whether to leave and waits for its answer. */
class ExitHandler(val scope: CoroutineScope, val bridgeProvider: () -> WebState.JsBridge?) {
    var config = ExitInterceptConfig()
    var pendingJob: Job? = null
    var requestCount = 0
    var requestId: String? = null
    var requestTime = 0L
    private var decision: CompletableDeferred<Boolean>? = null

    /** Runs [onUnhandled] only when the page allows the exit; no answer in time leaves the app open. */
    suspend fun awaitExitDecision(bridge: WebState.JsBridge, requestId: String, onUnhandled: () -> Unit) {
        // Set before the event is sent so an immediate answer already finds a deferred to
        // complete.
        val answer = CompletableDeferred<Boolean>().also { decision = it }
        bridge.emit("onExitRequest", JSONObject().put("requestId", requestId))
        // Null after 5 s without an answer, which counts as not allowed.
        val allowed = withTimeoutOrNull(EXIT_DECISION_TIMEOUT_MS) { answer.await() }
        Log.i("webTrace", "exit $requestId allowed=$allowed after ${SystemClock.elapsedRealtime() - requestTime}ms")
        if (allowed == true) onUnhandled()
    }

    /** The page's answer; answers to any other than the latest request are ignored. */
    fun onExitDecision(requestId: String, allowed: Boolean) {
        // A deferred completes only once; a second answer to the same request is ignored.
        if (requestId == this.requestId) decision?.complete(allowed)
    }

    companion object {
        const val EXIT_DECISION_TIMEOUT_MS = 5_000L
    }
}

/** Reports a page that started loading and then stayed silent (no finish, no error) as a white screen. */
class WhiteScreenTracker(private val state: WebState) {
    var hasReported = false
    private var timeout: Job? = null

    fun start(url: String) {
        timeout?.cancel()
        // Each start replaces the previous timer, so only the latest page can time out.
        timeout = state.screenModelScope.launch {
            delay(SILENT_TIMEOUT_MS)
            WhiteScreenCallback(state, 1)(url)
        }
    }

    fun stop() {
        timeout?.cancel()
        timeout = null
    }

    /** Reports once per page, then stops the load and shows the network error screen (with RETRY). */
    fun handleSilentTimeout(failedUrl: String) {
        // Only the first timeout is reported; every timeout still stops the load and shows the
        // error page.
        if (!hasReported) {
            hasReported = true
            PageTracer.report("white_screen", state.tracer.baseParams().put("failed_url", failedUrl))
        }
        state.webView.stopLoading()
        state.loadFailed = true
        // ERROR_TIMEOUT is negative, so the screen treats it as a failed load, not a server
        // status.
        state.showErrorPage(WebViewClient.ERROR_TIMEOUT)
    }

    companion object {
        const val SILENT_TIMEOUT_MS = 15_000L
    }
}

/** A page load's trace: its id and start time. */
class LoadTracer(private val urlOf: () -> String) {
    var traceId = UUID.randomUUID().toString()
        private set
    private var startedAt = SystemClock.elapsedRealtime()

    fun restart() {
        // Requests made after this carry the new id; earlier ones keep theirs.
        traceId = UUID.randomUUID().toString()
        startedAt = SystemClock.elapsedRealtime()
    }

    fun baseParams(): JSONObject =
        JSONObject().put("url", urlOf()).put("elapsed_ms", SystemClock.elapsedRealtime() - startedAt)
}

class LoadRequest(val url: String, val headers: Map<String, String>)

/** Makes the WebView's requests; each carries the current trace id. */
class RequestFactory(private val tracer: LoadTracer) {
    /**
     * The id is read when the request is made; a later restart does not change it.
     */
    fun create(url: String) = LoadRequest(url, mapOf("X-Trace-Id" to tracer.traceId))
}

/** Loads requests into the WebView; unless forced, a request for the URL last loaded is dropped. */
class PageLoader(private val webView: WebView) {
    private var lastUrl: String? = null

    fun submit(request: LoadRequest, force: Boolean) {
        if (!force && request.url == lastUrl) return
        lastUrl = request.url
        webView.loadUrl(request.url, request.headers)
    }
}
