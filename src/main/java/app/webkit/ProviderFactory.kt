/*
 * Declares the WebView provider factory's calls: its supported feature names, a provider for each
 * ComeWebView, and its statics.
 */
package app.webkit

import app.webview.ComeWebView
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface

/** The WebView provider's factory, as androidx.webkit's boundary interfaces. */
interface ProviderFactory {
    fun getSupportedFeatures2(): Array<String>

    fun createWebView2(webView: ComeWebView): WebViewProviderBoundaryInterface

    fun getStatics(): StaticsBoundaryInterface
}
