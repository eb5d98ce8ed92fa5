package app.webview

import android.content.Context
import android.webkit.WebView

/** The app's WebView. */
open class ComeWebView(context: Context) : WebView(context)
