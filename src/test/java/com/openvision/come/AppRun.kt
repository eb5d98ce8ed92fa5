package com.openvision.come

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Start command: opens the app on -Durl (home page when absent), lets the page start and then finish,
 * or fail with -Dstatus (negative: WebView error code, 400 and up: the server's status), and prints the screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        // An empty -Durl counts as absent, so the home page opens.
        val app = AppDriver(System.getProperty("url")?.ifEmpty { null })
        app.started()
        // A non-numeric -Dstatus also counts as absent, and the page finishes normally.
        val status = System.getProperty("status")?.toIntOrNull()
        when {
            status == null -> app.finished()
            status < 0 -> app.loadError(status)
            else -> app.httpError(status)
        }
        println("composed texts: ${app.texts()}")
        println("WebView URL: ${app.webView.url}")
    }
}
