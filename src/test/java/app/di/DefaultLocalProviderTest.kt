/*
 * Checks what DefaultLocalProvider gives for each type number: HTTP clients with set timeouts,
 * interceptors and protocols, composition locals read without a provider, plain default values,
 * and the types that throw. Client tests run one real request against a loopback MockWebServer.
 */
package app.di

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.ColorScheme
import app.appearance.AppearanceLocals
import app.appearance.PaletteLocals
import app.config.Settings
import app.content.ContentLocals
import app.http.Client
import app.interceptor.LoggingBridge
import app.interceptor.RequestInterceptor
import app.model.DefaultModel
import app.registry.Registry
import app.registry.RegistryLocals
import app.style.StyleDefaults
import app.style.StyleLocals
import app.text.TextLocals
import app.ui.UiDefaults
import app.ui.UiLocals
import app.view.ViewLocals
import app.window.WindowLocals
import java.util.Locale
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DefaultLocalProviderTest {
    /**
     * Builds a provider for type and invokes it at once, returning that type's value.
     */
    private fun p(type: Int) = DefaultLocalProvider(type)()

    /** Makes a new client of [type], checks its timeouts, and runs one call to a loopback server. */
    private fun call(type: Int, seconds: Int): Pair<Client, String> {
        val client = p(type) as Client
        // A second call must give another instance, so clients are never shared.
        assertNotSame(client, p(type))
        with(client.okHttp) {
            // All three timeouts must equal the given seconds in milliseconds, for example 10
            // gives 10000 each.
            assertEquals(List(3) { seconds * 1000 }, listOf(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis))
        }
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("pong"))
            // The Authorization header carries a token so the logging test can check that it never
            // reaches the log.
            client.newCall(Request.Builder().url(server.url("/ping")).header("Authorization", "Bearer t0k").build()).execute().use {
                assertEquals(Protocol.HTTP_1_1, it.protocol)
                assertEquals("pong", it.body!!.string())
            }
            // Returns the client with the headers exactly as the server received them.
            return client to server.takeRequest().headers.toString()
        }
    }

    @Test
    fun case4ClientAddsHeadersThenLogsThemWithCredentialsHidden() {
        System.setProperty("http.agent", "Agent/1")
        val logged = StringBuilder()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.appendLine(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        val log = Logger.getLogger(OkHttpClient::class.java.name)
        log.addHandler(handler)
        // The handler is removed even when the call fails, because the named logger is shared
        // across the whole process.
        val (client, sent) = try { call(4, 10) } finally { log.removeHandler(handler) }
        val interceptors = client.okHttp.interceptors
        // Two request interceptors, of kinds 1 then 0, come before the logging bridge, so the log
        // shows the headers they added.
        assertEquals(listOf(1, 0), interceptors.take(2).map { (it as RequestInterceptor).kind })
        assertTrue(interceptors.size == 3 && interceptors[2] is LoggingBridge)
        val language = "Accept-Language: " + Locale.getDefault().toLanguageTag()
        for (line in listOf("User-Agent: Agent/1", language)) {
            assertTrue(sent, sent.contains(line))
            assertTrue(logged.toString(), logged.contains(line))
        }
        // The Authorization value is masked, and neither the token nor a line holding only the
        // response body may appear.
        assertTrue(logged.toString(), logged.contains("Authorization: ██"))
        assertFalse(logged.toString(), logged.contains("t0k") || logged.lines().contains("pong"))
    }

    @Test
    fun case15ClientSpeaksOnlyHttp11() {
        // Type 15 gives a client with 15-second timeouts that allows HTTP/1.1 only.
        assertEquals(listOf(Protocol.HTTP_1_1), call(15, 15).first.okHttp.protocols)
    }

    @Test
    fun localsReadWithNoProviderGiveTheirCase() {
        // Ten locals read in this order; indexes 1 and 6 are the style and UI locals.
        val locals = listOf(ScopeLocals.local, StyleLocals.local, RegistryLocals.local, AppearanceLocals.local,
            PaletteLocals.local, ContentLocals.local, UiLocals.local, ViewLocals.local, TextLocals.local, WindowLocals.local)
        var read: List<Any?> = emptyList()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { read = locals.map { it.current } }
        // Idling the main looper lets the composition run, so read is filled before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // Every local except the style and UI ones gives null when nothing provides it.
        val expected = MutableList<Any?>(10) { null }
        expected[1] = StyleDefaults.value
        expected[6] = UiDefaults.value
        assertEquals(expected, read)
    }

    @Test
    fun valueCases() {
        // Type 8 gives a new empty registry on each call, 21 a new model on each call, and 18
        // always the one shared settings default.
        val registry = p(8) as Registry
        assertTrue(registry.entries.isEmpty() && registry !== p(8))
        assertTrue(p(21) is DefaultModel && p(21) !== p(21))
        assertSame(Settings.defaultValue, p(18))
        // Type 22 must give an Int of at least 65536 on each of a thousand calls.
        repeat(1000) { assertTrue((p(22) as Int) >= 65536) }
        // Unlisted types, negative ones and 29 among them, fall back to a colour scheme.
        for (type in listOf(-1, 29, Int.MIN_VALUE)) assertTrue(p(type) is ColorScheme)
    }

    @Test
    fun throwingCasesFailWithTheirMessage() {
        // Each of these eight types throws IllegalStateException; only the first and last messages
        // are checked.
        val failures = listOf(1, 2, 3, 6, 7, 12, 13, 24).map { assertThrows(IllegalStateException::class.java) { p(it) }.message }
        assertEquals("Unexpected call to default provider", failures[0])
        assertEquals("CompositionLocal LocalLifecycleOwner not present", failures[7])
    }
}
