/*
 * Exercises FcmNotificationWrapper, whose delegate and methods depend on what it is built from:
 * notification parameters in a Bundle, an int choosing a header list or another holder, receivers,
 * continuations, binder clients, strings, a WebView provider factory, stores, handlers, channel
 * managers or a window. Each test builds a wrapper from one such argument, then checks return
 * values, what reached fakes, and logs read back through ShadowLog.
 */
package app.fcm

import android.app.Activity
import android.content.*
import android.graphics.Color
import android.os.*
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.test.core.app.ApplicationProvider
import app.await.PendingContinuation
import app.channel.Channel
import app.coroutine.*
import app.event.Event
import app.handler.EventHandler
import app.insets.InsetsControllerV35
import app.lookup.Item
import app.measurement.UploadHandler
import app.provider.InstanceProvider
import app.store.ValueStore
import app.transport.EventsDatabaseHelper
import app.webview.ComeWebView
import cn.thinkingdata.analytics.TDPresetProperties
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK
import com.google.android.gms.tasks.*
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FcmNotificationWrapperTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Wraps a Bundle of strings given as alternating keys and values.
     */
    private fun params(vararg kv: String) =
        FcmNotificationWrapper(Bundle().apply { for (i in kv.indices step 2) putString(kv[i], kv[i + 1]) })

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test fun notificationParams() {
        val p = params(
            "gcm.n.title", "short", "gcm.notification.title", "long", "gcm.notification.body", "b",
            "gcm.n.sticky", "TRUE", "gcm.n.priority", "2", "gcm.n.event_time", "42", "gcm.n.vibrate_timings", "[1,2]",
            "gcm.n.light_settings", "[\"#ff0000\",3,4]", "google.c.a.x", "c", "from", "f", "other", "o"
        )
        // Both title forms are present, and the key asked for wins over its notification-prefixed
        // twin.
        assertEquals("short", p.getStringParam("gcm.n.title"))
        // Only the long-prefixed body exists, so asking with the short prefix falls back to it.
        assertEquals("b", p.getStringParam("gcm.n.body"))
        assertTrue(p.getBooleanParam("gcm.n.sticky"))
        assertEquals(2, p.getIntParam("gcm.n.priority"))
        assertEquals(42L, p.getEventTime())
        assertArrayEquals(longArrayOf(1, 2), p.getVibrateTimings())
        // The light settings are a colour string then two ints, and the string parses to the same
        // int as Color.RED.
        assertArrayEquals(intArrayOf(Color.RED, 3, 4), p.getLightSettings())
        // Only the analytics key and from reach the data bundle; notification keys and other are
        // dropped.
        assertEquals(setOf("google.c.a.x", "from"), p.getDataBundle().keySet())
        assertTrue(FcmNotificationWrapper.hasNotificationFlag(Bundle().apply { putString("gcm.notification.e", "1") }))
        assertEquals("title", FcmNotificationWrapper.stripNotificationPrefix("gcm.n.title"))
    }

    @Test fun malformedValuesFallBack() {
        val p = params(
            "gcm.n.a", "x", "gcm.n.big", "3000000000", "gcm.n.event_time", "soon", "gcm.n.vibrate_timings", "[5]",
            "gcm.n.light_settings", "[\"#000000\",1,2]", "gcm.n.j", "[oops"
        )
        // A non-number and a value past Int's range (3000000000 > 2147483647) both give null
        // instead of throwing.
        assertNull(p.getIntParam("gcm.n.a"))
        assertNull(p.getIntParam("gcm.n.big"))
        // A non-numeric event time, a one-element vibrate array and these light settings all give
        // null.
        assertNull(p.getEventTime())
        assertNull(p.getVibrateTimings())
        assertNull(p.getLightSettings())
        // A colour string that doesn't parse, or an array with no colour string first, also gives
        // null.
        assertNull(params("gcm.n.light_settings", "[\"nocolor\",1,2]").getLightSettings())
        assertNull(params("gcm.n.light_settings", "[1,2]").getLightSettings())
        assertNull(p.getJsonArrayParam("gcm.n.j"))
        assertFalse(p.getBooleanParam("gcm.n.none"))
        // Logged messages name the key without its prefix, as j and big.
        assertTrue("Malformed JSON for key j: [oops, falling back to default" in logs("NotificationParams"))
        assertTrue("Couldn't parse value of big(3000000000) into an int" in logs("NotificationParams"))
    }

    @Test fun localizedString() {
        val res = context.resources
        val pkg = context.packageName
        // A literal value under the key wins over its _loc_key.
        assertEquals("lit", params("t", "lit", "t_loc_key", "app_name").getLocalizedString(res, pkg, "t"))
        // With only a _loc_key, the name is looked up as a string resource of the given package.
        assertEquals("Come", params("t_loc_key", "app_name").getLocalizedString(res, pkg, "t"))
        val args = params("t_loc_key", "fileSizeSuffix", "t_loc_args", "[\"5\",\"MB\"]")
        // The JSON array in _loc_args supplies the format arguments for the framework string.
        assertEquals("5 MB", args.getLocalizedString(res, "android", "t"))
        // Too few arguments for the format gives null, as does a resource name that doesn't exist.
        assertNull(params("t_loc_key", "fileSizeSuffix", "t_loc_args", "[\"5\"]").getLocalizedString(res, "android", "t"))
        assertNull(params("t_loc_key", "no_such").getLocalizedString(res, pkg, "t"))
    }

    @Test fun headerList() {
        // The int 0 gives a wrapper over a flat name, value, name, value list.
        val h = FcmNotificationWrapper(0)
        h.setUserProperty("A", " 1 ")
        h.setUserProperty("b", "2")
        h.putValue("a", "3")
        // putValue dropped the earlier A entry, matching names without case, and appended a=3 at
        // the end.
        assertEquals(listOf("b", "2", "a", "3"), h.delegate)
        assertEquals("3", h.toStringArray().headers["A"])
        // A lenient entry is built as held, not checked again.
        h.setUserProperty("X-Lenient", "naïve")
        assertEquals("naïve", h.toStringArray().headers["x-lenient"])
    }

    @Test fun headerRulesAndOtherInts() {
        val h = FcmNotificationWrapper(arrayListOf<Any?>("A", "1", "a", "2", "B", "a"))
        // Removal drops both A and a by name; B stays even though its value is a.
        h.removeEntry("a")
        assertEquals(listOf("B", "a"), h.delegate)
        // Each pair breaks one rule: an empty name, a space or non-ASCII character in the name, or
        // a newline or non-ASCII character in the value; the list is left unchanged.
        for ((n, v) in listOf("" to "v", "a b" to "v", "é" to "v", "n" to "x\n", "n" to "é")) {
            assertThrows(IllegalArgumentException::class.java) { h.putValue(n, v) }
        }
        assertEquals(listOf("B", "a"), h.delegate)
        // Other ints give other delegates: 15 a counter at zero, 21 a state holding false, 23 a
        // synchronized map.
        assertEquals(0, (FcmNotificationWrapper(15).delegate as AtomicInteger).get())
        assertEquals(false, (FcmNotificationWrapper(21).delegate as MutableState<*>).value)
        val map = FcmNotificationWrapper(23).delegate as MutableMap<Any?, Any?>
        map["k"] = 1
        assertEquals("SynchronizedMap", map.javaClass.simpleName)
        assertEquals(1, map["k"])
    }

    @Test fun profileInstallResult() {
        var code = -1
        // The receiver reports result 7 with an IOException, then logs that the profile is
        // compressed.
        val receiver = object : ProfileInstallReceiver() {
            override fun onReceive(c: Context, i: Intent?) =
                FcmNotificationWrapper(this).run { reportResult(7, IOException("io")); logCompressedProfile() }
        }
        context.registerReceiver(receiver, IntentFilter("P"), Context.RECEIVER_EXPORTED)
        val last = object : BroadcastReceiver() { override fun onReceive(c: Context, i: Intent) { code = resultCode } }
        // An ordered broadcast lets the last receiver read the result code the first one set;
        // idling the looper delivers both.
        context.sendOrderedBroadcast(Intent("P"), null, last, null, 0, null, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(7, code)
        val log = ShadowLog.getLogsForTag("ProfileInstaller")
        assertEquals(listOf("RESULT_IO_EXCEPTION", "DIAGNOSTIC_PROFILE_IS_COMPRESSED"), log.map { it.msg })
        assertEquals(Log.ERROR to "io", log[0].type to log[0].throwable.message)
    }

    @Test fun taskCompletesContinuation() {
        val got = ArrayList<Any?>()
        // The wrapper turns the pending continuation into a Task completion listener.
        val w = FcmNotificationWrapper(object : PendingContinuation {
            override fun cancel(cause: Throwable?) = got.add("cancel $cause")
            override fun resumeWith(result: Any?) { got.add(result) }
        })
        val e = IOException()
        for (t in listOf<Task<Any?>>(Tasks.forResult("ok"), Tasks.forCanceled(), Tasks.forException(e))) {
            // The executor runs each listener on the calling thread, so results arrive in task
            // order.
            t.addOnCompleteListener({ it.run() }, w)
        }
        // Success resumes with the raw value, cancellation cancels with no cause, and failure
        // resumes with a failed Result.
        assertEquals(listOf("ok", "cancel null", Result.failure<Any?>(e)), got)
    }

    @Test fun binderCall() {
        val got = ArrayList<Any?>()
        val binder = object : Binder() {
            // The binder checks the interface token, then records code, flags, reply, the presence
            // flag and the bundle's k when present.
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("svc")
                val present = data.readInt()
                got.addAll(listOf(code, flags, reply, present, if (present == 1) data.readBundle()?.getString("k") else null))
                return true
            }
        }
        val client = object : ServiceClient { override fun getService() = ServiceProxy(binder, "svc") }
        val done = TaskCompletionSource<Any?>()
        // With a bundle the call is one-way (flags 1, no reply), writes presence 1 and the bundle,
        // and completes the task; without one only presence 0 is written.
        FcmNotificationWrapper(Bundle().apply { putString("k", "v") }).accept(client, done)
        assertTrue(done.task.isSuccessful)
        FcmNotificationWrapper().accept(client, TaskCompletionSource<Any?>())
        assertEquals(listOf(1, 1, null, 1, "v", 1, 1, null, 0, null), got)
    }

    @Test fun crashReport() {
        val sdk = ThinkingAnalyticsSDK().apply { mTrackCrash = true }
        // With crash tracking on, the first recorded event is ta_app_crash with the message as its
        // crash reason.
        FcmNotificationWrapper("boom").b(sdk)
        assertEquals("ta_app_crash", sdk.events[0].first)
        assertEquals("boom", sdk.events[0].second.getString("#app_crashed_reason"))
    }

    @Test fun crashReportRules() {
        val sdk = ThinkingAnalyticsSDK().apply { mTrackCrash = true }
        // 16385 UTF-8 bytes: the cut at 16384 falls inside the last character, which is left out.
        FcmNotificationWrapper("a" + "é".repeat(8192)).b(sdk)
        assertEquals("a" + "é".repeat(8191), sdk.events[0].second.getString("#app_crashed_reason"))
        // Disabling the reason property leaves the recorded event with no properties at all.
        TDPresetProperties.disableList.add("#app_crashed_reason")
        try {
            FcmNotificationWrapper("boom").b(sdk)
        } finally {
            // The disable list is static, so it is cleared in finally to keep other tests
            // unaffected.
            TDPresetProperties.disableList.clear()
        }
        assertEquals(0, sdk.events[2].second.length())
        val off = ThinkingAnalyticsSDK()
        FcmNotificationWrapper("boom").b(off)
        assertTrue(off.events.isEmpty())
    }

    @Test fun webViewProvider() {
        val views = ArrayList<Any?>()
        val handler = InvocationHandler { _, _, _ -> true }
        // The fake factory answers getSupportedFeatures with F and every other method with a
        // handler that returns true to any call, recording each call's first argument.
        val factory = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewProviderFactoryBoundaryInterface::class.java)) { _, m, a ->
            if (m.name == "getSupportedFeatures") arrayOf("F") else handler.also { views += a?.get(0) }
        }
        val w = FcmNotificationWrapper(factory)
        assertArrayEquals(arrayOf("F"), w.getSupportedFeatures2())
        assertTrue(w.getStatics().isMultiProcessEnabled)
        val view = ComeWebView(context)
        assertTrue(w.createWebView2(view).isAudioMuted)
        // The statics call records null, and the web view call records the view it was given.
        assertEquals(listOf(null, view), views)
    }

    @Test fun handsOn() {
        val got = ArrayList<Any?>()
        val event = object : Event {}
        // Each wrapper forwards to what it wraps: the event reaches handle, and the upload result
        // reaches onUploadComplete.
        FcmNotificationWrapper(object : EventHandler { override fun handle(event: Event) { got += event } }).dispatch(event)
        FcmNotificationWrapper(object : UploadHandler {
            override fun onUploadComplete(url: String?, code: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?) {
                got += url to code
            }
        }).reportError("u", 200, null, null, null)
        assertEquals(listOf(event, "u" to 200), got)
        val item = object : Item {}
        assertSame(item, FcmNotificationWrapper(item).get(3))
        val store = object : ValueStore {
            override val data = flowOf<Any?>(1)
            override suspend fun runTask(block: suspend (Any?) -> Any?) = block(41)
        }
        val w = FcmNotificationWrapper(store)
        assertSame(store.data, w.data)
        // The store calls the block with 41 and the block adds one, so 42 comes back through the
        // wrapper.
        assertEquals(42, runBlocking { w.runTask { (it as Int) + 1 } })
    }

    @Test fun eventsDatabase() {
        // The provider's context builds an events database helper; opening it for writing creates
        // the schema at the helper's version.
        val helper = FcmNotificationWrapper(object : InstanceProvider { override fun get() = context }).get() as EventsDatabaseHelper
        val db = helper.writableDatabase
        assertEquals("com.google.android.datatransport.events", helper.databaseName)
        assertEquals(EventsDatabaseHelper.schemaVersion, db.version)
        // Lists every table name in order from sqlite_master, reading the cursor until it runs
        // out.
        val tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", arrayOf("table"))
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        assertTrue(tables.containsAll(listOf("event_metadata", "events", "transport_contexts")))
        helper.close()
    }

    private val c1 = object : Channel {}
    private val c2 = object : Channel {}

    @Test fun subscription() {
        val a = mutableStateOf(1)
        val w = FcmNotificationWrapper(SingleChannelManager())
        // The block's value is returned, and the single manager keeps the one state read along
        // with its channel.
        assertEquals(1, w.runWithSubscription(c1) { a.value })
        assertSame(a, (w.delegate as SingleChannelManager).observed)
        assertSame(c1, (w.delegate as SingleChannelManager).channel)
    }

    @Test fun promotionAndDisposal() {
        val states = List(9) { mutableStateOf(it) }
        val single = SingleChannelManager()
        val w = FcmNotificationWrapper(single)
        // Nine states holding 0 through 8 sum to 36, all read under c1.
        assertEquals(36, w.runWithSubscription(c1) { states.sumOf { it.value } })
        w.runWithSubscription(c2) { states[0].value }
        val entries = states.map { ChannelEntry(it, c1) } + ChannelEntry(states[0], c2)
        // After a run on a second channel, the delegate is a multi-channel manager holding every
        // read as a state and channel entry, c1's first; the single manager it replaced holds no
        // channel.
        assertEquals(entries, (w.delegate as MultiChannelManager).entries)
        assertNull(single.channel)
        // A block that throws leaves what was kept, and the snapshot it ran in.
        assertThrows(IOException::class.java) { w.runWithSubscription(c2) { states[1].value; throw IOException() } }
        assertEquals(entries, (w.delegate as MultiChannelManager).entries)
        assertFalse(Snapshot.current.readOnly)
        // The next run, on another channel, does not apply the failed run's reads.
        val c3 = object : Channel {}
        w.runWithSubscription(c3) { states[5].value }
        assertEquals(entries + ChannelEntry(states[5], c3), (w.delegate as MultiChannelManager).entries)
        // A wrapper built with no manager counts as disposed and throws when used.
        val e = assertThrows(IllegalStateException::class.java) { FcmNotificationWrapper().runWithSubscription(c1) { } }
        assertEquals("Called runAndWatch on a manager that has been disposed of", e.message)
    }

    @Test fun windowPicksInsetsController() {
        val window = Robolectric.buildActivity(Activity::class.java).setup().get().window
        // Built from a window and its decor view, the wrapper's delegate is an InsetsControllerV35
        // whose behavior reads 1.
        val controller = FcmNotificationWrapper(window, window.decorView).delegate as InsetsControllerV35
        assertEquals(1, controller.behavior)
    }
}
