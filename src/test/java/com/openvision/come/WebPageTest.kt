/*
 * Robolectric tests that drive the app through AppDriver and check its web shell from outside:
 * start URL, the order back presses are consumed in, error screens and retry, load timeout,
 * page-controlled exit, navigation signals and the URL helpers. Each test builds a fresh driver,
 * feeds it page lifecycle calls, bridge messages or back presses, and asserts on the loaded URL,
 * the last script sent, visible texts, started intents or logged reports. PageSignals.latest is
 * global state, so the test that writes it clears it afterwards.
 */
package com.openvision.come

import android.view.View
import android.webkit.WebChromeClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import bridge.PageSignals
import util.appendQueryParam
import util.cleanUrl
import webstate.PageEvent

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private val net = "Network error, please try again."

    /**
     * The trailing space makes a name match whole, so "retry" would not count
     * "retry_page_button_click" lines.
     */
    private fun reports(name: String) = ShadowLog.getLogsForTag("EventLogger").count { it.msg.startsWith("$name ") }

    @Test
    fun startShowsWebViewOnIntentUrlElseHome() {
        assertEquals("https://example.com/a", AppDriver("https://example.com/a").lastUrl)
        assertEquals("https://example.com/", AppDriver(null).lastUrl)
    }

    @Test
    fun backLeavesFullScreenThenPageStackThenNavigatorThenFinishes() {
        // Back is consumed in a fixed order: full-screen video first, then the page's own stack,
        // then the pushed WebView, and only then the activity finishes.
        val app = AppDriver("https://example.com/a")
        app.started()
        app.bridge("ready")
        app.bridge("pushBack", """{"name":"tab"}""")
        var hidden = false
        app.chrome.onShowCustomView(View(app.activity)) { hidden = true }
        app.idle()
        app.back()
        assertTrue(hidden)
        // Leaving full screen must not reach the page, so no script has been sent yet.
        assertEquals(null, app.lastJs)
        app.back()
        assertTrue(app.lastJs!!.contains("onNativeBack"))
        val first = app.webView
        app.bridge("open", """{"url":"https://example.com/b"}""")
        assertEquals("https://example.com/b", app.lastUrl)
        app.back()
        // Back after "open" returns to the same WebView object, not a reloaded copy.
        assertTrue(app.webView === first && !app.activity.isFinishing)
        app.back()
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun retryReloadsCleanedUrlWithFreshStampAndReports() {
        val app = AppDriver("https://example.com/p?_t=1&x=2")
        app.started()
        app.loadError(-2)
        assertTrue(app.texts().contains(net))
        app.click("RETRY")
        // The old stamp _t=1 is removed, x=2 kept, and a new numeric _t appended after it.
        assertTrue(app.lastUrl!!.matches(Regex("""https://example\.com/p\?x=2&_t=\d+""")))
        assertFalse(app.texts().contains(net))
        assertEquals(1, reports("retry_page_button_click"))
    }

    @Test
    fun silentPageTimesOutToErrorScreenAndReportsOnce() {
        val app = AppDriver("https://example.com/a")
        app.started()
        // The timeout fires between 14 and 16 seconds after start with no finish.
        app.idle(14_000)
        assertFalse(app.texts().contains(net))
        app.idle(2_000)
        assertTrue(app.texts().contains(net))
        app.started()
        app.idle(16_000)
        // A second silent load still leaves the white_screen count at one.
        assertEquals(1, reports("white_screen"))
    }

    @Test
    fun serverErrorStatusShowsServiceScreenWhoseSupportOpensTelegram() {
        val app = AppDriver("https://example.com/a")
        app.started()
        app.httpError(404)
        assertTrue(app.texts().contains("Service exception. Please contact customer service or try again later."))
        app.click("CONTACT SUPPORT")
        val intent = shadowOf(app.activity).nextStartedActivity
        // Support opens the messenger app's package with the URL from the support_chat_url
        // resource.
        assertEquals("org.telegram.messenger", intent.`package`)
        assertEquals(app.activity.getString(R.string.support_chat_url), intent.dataString)
    }

    @Test
    fun exitInterceptionAsksPageOnceUnlessExpiredAndFinishesOnlyOnAllow() {
        val app = AppDriver("https://example.com/a")
        app.started()
        app.bridge("ready")
        app.bridge("exitIntercept", """{"enabled":true,"ttl":60000}""")
        app.back()
        val ask = app.lastJs!!
        // Request ids end in a counter, so the first ask ends in -1 and the next in -2.
        val id = Regex("exit-[0-9a-z]+-1").find(ask)!!.value
        app.back()
        // While a request is pending, another back press resends nothing new.
        assertEquals(ask, app.lastJs)
        app.bridge("exitDecision", """{"requestId":"$id","allow":false}""")
        assertFalse(app.activity.isFinishing)
        app.back()
        val id2 = Regex("exit-[0-9a-z]+-2").find(app.lastJs!!)!!.value
        // A decision for a superseded id is ignored even when it allows exit.
        app.bridge("exitDecision", """{"requestId":"$id","allow":true}""")
        assertFalse(app.activity.isFinishing)
        app.bridge("exitDecision", """{"requestId":"$id2","allow":true}""")
        assertTrue(app.activity.isFinishing)

        val expired = AppDriver("https://example.com/a")
        expired.started()
        expired.bridge("ready")
        // With a 50 ms ttl the test expects interception to have lapsed, so back finishes without
        // asking the page.
        expired.bridge("exitIntercept", """{"enabled":true,"ttl":50}""")
        expired.back()
        assertTrue(expired.activity.isFinishing)
        assertEquals(null, expired.lastJs)
    }

    @Test
    fun eventsAndSignalsOpenHereOrOutsideAndPastSignalsAreIgnored() {
        // A signal set before the driver exists is ignored: the start URL still wins.
        PageSignals.latest.value = PageEvent("https://example.com/old")
        try {
            val app = AppDriver("https://example.com/a")
            assertEquals("https://example.com/a", app.lastUrl)
            PageSignals.latest.value = PageEvent("https://example.com/s")
            app.idle()
            assertEquals("https://example.com/s", app.lastUrl)
            PageSignals.latest.value = PageEvent("https://other.example/x", external = true)
            app.idle()
            // External targets go to an outside activity and leave the WebView's URL unchanged.
            assertEquals("https://other.example/x", shadowOf(app.activity).nextStartedActivity.dataString)
            app.bridge("open", """{"url":"https://other.example/y","external":true}""")
            assertEquals("https://other.example/y", shadowOf(app.activity).nextStartedActivity.dataString)
            assertEquals("https://example.com/s", app.lastUrl)
        } finally {
            // Clears the shared signal so later tests do not see it.
            PageSignals.latest.value = null
        }
    }

    @Test
    fun urlsDropOnlyStampAndAppendBeforeFragment() {
        // Only the exact key _t is dropped; the fragment and other keys stay, and "_tx" is kept.
        assertEquals("https://h/p?a=1#f", cleanUrl("https://h/p?_t=5&a=1#f"))
        assertEquals("https://h/p", cleanUrl("https://h/p?_t=5"))
        assertEquals("https://h/p?_tx=1", cleanUrl("https://h/p?_tx=1"))
        assertEquals("https://h/p?_t=9#f", appendQueryParam("https://h/p#f", "_t", "9"))
        // Values are form-encoded: space becomes "+" and "&" becomes "%26"; a bare "?" gets no
        // extra "&".
        assertEquals("https://h/p?a=1&k=a+b%26", appendQueryParam("https://h/p?a=1", "k", "a b&"))
        assertEquals("https://h/p?k=v", appendQueryParam("https://h/p?", "k", "v"))
    }
}
