/*
 * Builds and sets up MainActivity with an optional data URI, then lets tests act as both the page
 * and the WebView engine. It finds the last WebView in the view tree and reads what it loaded or
 * evaluated through the Robolectric shadow. It calls the shadow's WebViewClient callbacks, posts
 * bridge messages and clicks Compose nodes by text. Every action idles the main looper for 100 ms
 * afterwards so posted work and recomposition finish before the next check.
 */
package com.openvision.come

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import webstate.WebState

/** Opens MainActivity on [url] (home page when null) and drives its WebView as the engine and the page would. */
class AppDriver(url: String?) {
    /**
     * No data URI is set when url is null.
     */
    val activity = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).setData(url?.let(Uri::parse)),
    ).setup().get()

    /**
     * Runs start-up work posted during setup before any test reads state.
     */
    init { idle() }

    /**
     * Advances the main looper clock by ms, running each task due within that window.
     */
    fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun <T> all(v: View, type: Class<T>): List<T> =
        (if (type.isInstance(v)) listOf(type.cast(v)) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), type) } } ?: emptyList())

    /**
     * Takes the last WebView in depth-first order, so one later in the tree wins.
     */
    val webView: WebView get() = all(activity.window.decorView, WebView::class.java).last()
    val lastUrl: String? get() = shadowOf(webView).lastLoadedUrl
    val lastJs: String? get() = shadowOf(webView).lastEvaluatedJavascript
    val client get() = shadowOf(webView).webViewClient
    val chrome get() = shadowOf(webView).webChromeClient

    private fun nodes(): List<SemanticsNode> {
        val root = all(activity.window.decorView, View::class.java).filterIsInstance<ViewRootForTest>().first()
        fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
        return walk(root.semanticsOwner.unmergedRootSemanticsNode)
    }

    /**
     * Joins a node's several texts with ", ", so click must be given the joined string.
     */
    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }

    fun texts() = nodes().mapNotNull { it.text() }

    fun click(text: String) {
        val node = nodes().first { it.text() == text }
        // Climbs from the matched node, itself included, to the nearest ancestor with OnClick.
        generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!()
        idle()
    }

    fun back() = activity.onBackPressedDispatcher.onBackPressed().also { idle() }

    /**
     * Calls the registered bridge object directly, as page JavaScript would.
     */
    fun bridge(name: String, json: String? = null) =
        (shadowOf(webView).getJavascriptInterface(WebState.BRIDGE_NAME) as WebState.BridgeHolder).postMessage(name, json).also { idle() }

    /**
     * Needs an earlier load, since lastUrl is forced non-null.
     */
    fun started() = client.onPageStarted(webView, lastUrl!!, null).also { idle() }

    fun finished() = client.onPageFinished(webView, lastUrl!!).also { idle() }

    @Suppress("DEPRECATION")
    fun loadError(code: Int) = client.onReceivedError(webView, code, "failed", lastUrl).also { idle() }

    /**
     * A main-frame GET request for the last URL with no headers, answered with the given status.
     */
    fun httpError(status: Int) = client.onReceivedHttpError(webView, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(lastUrl)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }, WebResourceResponse("text/html", "utf-8", status, "Error", null, null)).also { idle() }
}
