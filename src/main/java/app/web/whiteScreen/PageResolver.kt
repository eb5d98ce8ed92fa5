package app.web.whiteScreen

import android.webkit.WebView
import androidx.compose.runtime.staticCompositionLocalOf
import webstate.WebState

/** Resolves the page on screen: the WebState last attached by its screen. */
class PageResolver {
    private var attached: WebState? = null

    /**
     * The last attach wins, and nothing detaches, so the state stays referenced until it is
     * replaced.
     */
    fun attach(state: WebState) {
        attached = state
    }

    /** The WebView on screen; null before any page attached. */
    fun currentWebView(): WebView? = attached?.webView
}

/**
 * Reading it without a provider throws IllegalStateException during composition.
 */
val LocalPageResolver = staticCompositionLocalOf<PageResolver> { error("LocalPageResolver not provided") }

/** The page's exit interception: when [enabled], back asks the page before leaving, until [expiresAt] (elapsedRealtime ms; null = no end). */
data class ExitInterceptConfig(val enabled: Boolean = false, val expiresAt: Long? = null)
