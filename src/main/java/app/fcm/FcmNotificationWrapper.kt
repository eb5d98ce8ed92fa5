/*
 * Adapts one untyped delegate to many unrelated interfaces: each member casts delegate to the type
 * it needs at call time, so an instance supports only the members that match what its constructor
 * stored. The secondary constructors pick that delegate: a Bundle copy for the
 * notification-parameter readers, an ArrayList of alternating names and values for the header
 * editors, an insets controller, or objects chosen by an integer code. The notification readers
 * all go through getStringParam, which tries a short gcm.n. key and then its gcm.notification.
 * form; the JSON, int, long and localized readers parse on top of it and return null on bad input.
 * runWithSubscription is the only member that replaces delegate.
 */
package app.fcm

import app.await.PendingContinuation

import app.binder.BaseProxy
import app.binder.ParcelUtils

import app.channel.Channel

import app.collection.SmallArrayMap

import app.compat.InstallCallback
import app.compat.KeyboardController

import app.coroutine.ChannelEntry
import app.coroutine.MultiChannelManager
import app.coroutine.SingleChannelManager
import app.coroutine.StateChecks
import app.coroutine.States
import app.coroutine.SubscriptionManager

import app.event.Event
import app.failure.Failures
import app.flow.ValueFlow

import app.gms.CallRequest
import app.gms.ServiceCall

import app.handler.EventHandler
import app.headers.HeaderChecks
import app.http.HeaderList

import app.inject.InstanceFactory

import app.insets.InsetsControllerImpl
import app.insets.InsetsControllerV26
import app.insets.InsetsControllerV35

import app.listener.EventListener

import app.lookup.Item
import app.lookup.ItemSource

import app.measurement.UploadCallback
import app.measurement.UploadHandler

import app.provider.InstanceProvider
import app.reflect.BoundaryCasts

import app.snapshot.SnapshotManager
import app.snapshot.StateSnapshot

import app.store.ValueStore
import app.tasks.CompletionSource
import app.transport.EventsDatabaseHelper
import app.value.ValueHolder
import app.webview.ComeWebView
import app.webkit.ProviderFactory

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window

import androidx.profileinstaller.ProfileInstallReceiver

import cn.thinkingdata.analytics.TDPresetProperties
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK
import cn.thinkingdata.analytics.utils.l_2
import cn.thinkingdata.core.utils.TDLog

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.MissingFormatArgumentException
import java.util.concurrent.atomic.AtomicInteger

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * delegate is a var only because runWithSubscription swaps in a promoted manager; a delegate of
 * the wrong type, or a null one cast to a non-null type, makes the calling member throw instead of
 * returning.
 */
class FcmNotificationWrapper(@JvmField var delegate: Any?) : EventListener, ProviderFactory,
    OnCompleteListener<Any?>, InstallCallback, UploadCallback, cn.thinkingdata.analytics.g_2,
    ItemSource, InstanceFactory, ValueStore, ValueHolder, ServiceCall {

    /**
     * The index is ignored: every position yields the delegate itself.
     */
    override fun get(index: Int): Item = delegate as Item

    override val data: ValueFlow
        get() = (delegate as ValueStore).data

    /**
     * Sends the delegate request to the remote service as a one-way Binder call, then completes
     * the callback with null.
     */
    override fun accept(transport: Any?, callback: Any?) {
        val completion = callback as CompletionSource
        val proxy: BaseProxy = (transport as ServiceClient).getService() as ServiceProxy
        val request = delegate as CallRequest?

        val data = Parcel.obtain()
        data.writeInterfaceToken(proxy.descriptor)
        // A leading int tells the reader whether a request follows: 0 for none, otherwise
        // ParcelUtils.flag followed by the request's own parcel form.
        if (request == null) {
            data.writeInt(0)
        } else {
            data.writeInt(ParcelUtils.flag)
            request.writeToParcel(data, 0)
        }
        try {
            // FLAG_ONEWAY returns without waiting for the remote side, and no reply parcel is
            // passed, so nothing from the service reaches the completion.
            proxy.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            // Recycling in finally returns the parcel even when transact throws; in that case the
            // exception propagates and the completion is never set.
            data.recycle()
        }

        completion.setResult(null)
    }

    override fun dispatch(event: Event) {
        (delegate as EventHandler).handle(event)
    }

    override suspend fun runTask(
        block: suspend (Any?) -> Any?
    ): Any? {
        return (delegate as ValueStore).runTask { block(it) }
    }

    /**
     * The exception is checked before cancellation, so a failed task resumes with a wrapped
     * failure; only a task without an exception is tested for cancel, and otherwise its raw result
     * resumes the continuation.
     */
    override fun onComplete(task: Task<Any?>) {

        val continuation = delegate as PendingContinuation

        val exception = task.exception
        if (exception == null) {
            if (task.isCanceled) {
                continuation.cancel(null)
            } else {
                continuation.resumeWith(task.result)
            }

        } else {
            continuation.resumeWith(Failures.create(exception))
        }
    }

    /**
     * Code 9 and any value not listed map to an empty message.
     */
    override fun reportResult(code: Int, e: Any?) {
        val result = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Only codes 6, 7 and 8 log as errors with e attached, so e must be a Throwable or null
        // there; other codes log a debug line. After logging, the code is stored on the receiver
        // delegate.
        when (code) {
            6, 7, 8 -> {
                Log.e("ProfileInstaller", result, e as Throwable?)
            }

            else -> Log.d("ProfileInstaller", result)
        }
        (delegate as ProfileInstallReceiver).resultCode = code
    }

    override fun logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun get(): Any? {
        return EventsDatabaseHelper(
            ((delegate as InstanceProvider).get() as Context), "com.google.android.datatransport.events", EventsDatabaseHelper.schemaVersion
        )
    }

    /**
     * Unlike putValue, this applies neither the name and value checks nor the removal of earlier
     * entries with the same name.
     */
    fun setUserProperty(name: String, value: String): Unit = HeaderChecks.append(this, name, value)

    /**
     * Ensures the manager can watch channel, promoting a single-channel manager when a second,
     * different channel arrives, then runs block inside a nested snapshot built from the manager's
     * read observer for that channel.
     */
    fun runWithSubscription(channel: Channel, block: () -> Any?): Any? {
        if (delegate as SubscriptionManager? == null) {
            StateChecks.fail("Called runAndWatch on a manager that has been disposed of")
        }
        val current = delegate as SubscriptionManager?
        if (current is SingleChannelManager) {
            val existing = current.channel
            // Promotion happens only when a channel is already held and differs by equals; a
            // manager with no channel yet, or with the same channel, is used as it is.
            if (existing != null && !existing.equals(channel)) {
                val promoted = MultiChannelManager()
                val previous = current.channel
                if (previous == null) {
                    StateChecks.fail("promote must only be called when a manager is managing subscriptions for one channel and needs to start managing them for a second")
                }
                val observedSet = current.observedSet
                val entries = promoted.entries
                // Without an observed set, the manager holds one observed object, which must be
                // non-null here; it becomes the only entry, paired with the old channel.
                if (observedSet == null) {
                    val observed = current.observed
                    entries.add(ChannelEntry(observed!!, previous))
                } else {
                    val elements = observedSet.elements
                    val metadata = observedSet.metadata
                    // Words 0 to size - 2 are scanned and the final word is never read; with fewer
                    // than two words, nothing is copied.
                    val lastIndex = metadata.size - 2
                    // Each metadata word describes eight slots; a byte below 0x80 marks an occupied slot.
                    if (lastIndex >= 0) {
                        var i = 0
                        while (true) {
                            var slot = metadata[i]
                            // The masked value equals the all-high-bits constant only when every
                            // byte has its high bit set and its lowest bit clear; such words are
                            // skipped without scanning their bytes.
                            if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -9187201950435737472L) {
                                // While i is below lastIndex, the inverted negative difference has
                                // a clear sign bit, so this is 8; at i == lastIndex, the inverse
                                // of 0 is -1, so this is 7. With three metadata words, word 0
                                // scans 8 slots and word 1 scans 7.
                                val count = 8 - ((i - lastIndex).inv() ushr 31)
                                for (j in 0 until count) {
                                    if ((slot and 0xffL) < 128L) {
                                        // Slot j of word i maps to element i * 8 + j; for example,
                                        // word 1, byte 2 is element 10.
                                        val element = elements[(i shl 3) + j]
                                        entries.add(ChannelEntry(element, previous))
                                    }
                                    // Shifting right by 8 brings the next slot's byte into the low
                                    // position tested above.
                                    slot = slot shr 8
                                }
                                if (count != 8) {
                                    break
                                }
                            }
                            if (i == lastIndex) {
                                break
                            }
                            i++
                        }
                    }
                }
                // The new manager is flushed and the old one disposed before delegate is replaced,
                // so the code below and later calls use the promoted manager.
                promoted.flush()
                current.dispose()
                delegate = promoted
            }
        }
        val manager = (delegate as SubscriptionManager?)!!
        val readObserver = manager.observerFor(channel)
        val snapshot = SnapshotManager.current().nested(readObserver)
        manager.beginWatch(channel)
        val result = try {
            // The inner finally restores the previous snapshot before the outer finally disposes
            // the nested one, and both run even when block throws.
            val previousSnapshot = snapshot.enter()
            try {
                block()
            } finally {
                StateSnapshot.restore(previousSnapshot)
            }
        } finally {
            snapshot.dispose()
        }
        // Flush runs only when block returns normally; if block throws, the exception leaves
        // before this line.
        manager.flush()
        return result
    }

    /**
     * Crash properties are built from the delegate string and sent only when crash tracking is
     * enabled; a JSONException anywhere in the block is caught and ignored.
     */
    override fun b(thinkingSDK: ThinkingAnalyticsSDK) {

        val crashReason = delegate as String
        if (!thinkingSDK.mTrackCrash) return

        try {
            val crashProperties = JSONObject()
            try {
                val reasonBytes = crashReason.toByteArray(charset("UTF-8"))
                // The threshold counts UTF-8 bytes, not characters: 6000 three-byte characters
                // make 18000 bytes and take this branch. Reasons over the threshold pass through
                // l_2.b before being stored.
                if (reasonBytes.size > 16384) {

                    if (!TDPresetProperties.disableList.contains("#app_crashed_reason")) {
                        crashProperties.put("#app_crashed_reason", String(l_2.b(crashReason), charset("UTF-8")))
                    }

                } else {

                    if (!TDPresetProperties.disableList.contains("#app_crashed_reason")) {
                        crashProperties.put("#app_crashed_reason", crashReason)
                    }

                }
            } catch (e: UnsupportedEncodingException) {
                TDLog.d("ThinkingAnalytics.ExceptionHandler", "Exception occurred in getBytes. ")
                if (crashReason.length > 8192 && !TDPresetProperties.disableList.contains("#app_crashed_reason")) {
                    crashProperties.put("#app_crashed_reason", crashReason.substring(0, 8192))
                }
            }
            // Tracking still happens when the reason key is disabled, and the properties object is
            // then empty.
            thinkingSDK.trackAppCrashAndEndEvent(crashProperties)
        } catch (ex: JSONException) {
        }

    }

    override fun getSupportedFeatures2(): Array<String>{
        return (delegate as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    override fun createWebView2(webView: ComeWebView): WebViewProviderBoundaryInterface{
        return BoundaryCasts.cast(
            WebViewProviderBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).createWebView(webView)
        ) as WebViewProviderBoundaryInterface

    }

    override fun getStatics(): StaticsBoundaryInterface{
        return BoundaryCasts.cast(
            StaticsBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).statics
        ) as StaticsBoundaryInterface

    }

    override fun reportError(url: String?, code: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?): Unit = (delegate as UploadHandler).onUploadComplete(url, code, error, body, headers)

    /**
     * After name and value are checked, every entry whose name matches ignoring case is dropped
     * before the new pair is appended, so this replaces earlier values for name rather than adding
     * to them.
     */
    fun putValue(name: String, value: String) {
        HeaderChecks.checkName(name)
        HeaderChecks.checkValue(value, name)
        removeEntry(name)
        HeaderChecks.append(this, name, value)
    }

    /**
     * Names sit at even indices and values at odd ones. After a match, two removals at i take the
     * name and then the value that slid into its place, and i stays put so the pair that moved
     * there is checked next. For [A, 1, B, 2, a, 3] and name a: index 0 matches and leaves [B, 2,
     * a, 3]; index 0 holds B; index 2 matches and leaves [B, 2]; index 2 then ends the loop.
     */
    fun removeEntry(name: String) {
        var i = 0
        while (true) {
            val pairs = delegate as ArrayList<Any?>
            if (i >= pairs.size) {
                return
            }
            if (name.equals(pairs[i] as String?, ignoreCase = true)) {
                pairs.removeAt(i)
                pairs.removeAt(i)
                i -= 2
            }
            i += 2
        }
    }

    /**
     * Copies the list into a new array, with names and values alternating, so later edits to the
     * list don't change that array.
     */
    fun toStringArray(): HeaderList {
        return HeaderList((delegate as ArrayList<String>).toTypedArray())
    }

    /**
     * Returns null when the parameter is missing, empty or not a JSON array; arrays of length 0 or
     * 1 are rejected with a warning. For example, [0, 100, 200] yields [0, 100, 200], while [500]
     * yields null.
     */
    fun getVibrateTimings(): LongArray? {
        val vibrateTimingsJsonArray = getJsonArrayParam("gcm.n.vibrate_timings")
        if (vibrateTimingsJsonArray == null) {
            return null
        }
        try {

            if (vibrateTimingsJsonArray.length() <= 1) {
                throw JSONException("vibrateTimings have invalid length")
            }
            val len = vibrateTimingsJsonArray.length()
            val vibrateTimings = LongArray(len)
            for (i in 0 until len) {
                vibrateTimings[i] = vibrateTimingsJsonArray.optLong(i)
            }
            return vibrateTimings

        } catch (e: JSONException) {
            Log.w(
                "NotificationParams",
                "User defined vibrateTimings is invalid: " + vibrateTimingsJsonArray + ". Skipping setting vibrateTimings."
            )
            return null
        } catch (e: NumberFormatException) {
            Log.w(
                "NotificationParams",
                "User defined vibrateTimings is invalid: " + vibrateTimingsJsonArray + ". Skipping setting vibrateTimings."
            )
            return null
        }
    }

    /**
     * Empty and missing values return null silently; only text that isn't a JSON array logs a
     * warning, which names the key without its gcm.n. prefix.
     */
    fun getJsonArrayParam(key: String): JSONArray? {

        val jsonArrayStr: String? = getStringParam(key)
        if (TextUtils.isEmpty(jsonArrayStr)) {
            return null
        }
        try {
            return JSONArray(jsonArrayStr)
        } catch (e: JSONException) {
            Log.w(
                "NotificationParams",
                "Malformed JSON for key " + stripNotificationPrefix(key) +
                        ": " + jsonArrayStr + ", falling back to default"
            )
            return null
        }
    }

    /**
     * Needs exactly three entries: a color string for Color.parseColor, then two ints. For
     * example, ["#FF0000", 1000, 500] gives [0xFFFF0000, 1000, 500]. Black, an unknown color
     * string or a wrong length logs a warning and returns null.
     */
    fun getLightSettings(): IntArray? {
        val lightSettingsJsonArray = getJsonArrayParam("gcm.n.light_settings")
        val lightSettings : IntArray

        if (lightSettingsJsonArray == null) {
            return null
        }
        lightSettings = IntArray(3)
        try {
            if (lightSettingsJsonArray.length() != 3) {
                throw JSONException("lightSettings don't have all three fields")
            }

            val parsedColor = Color.parseColor(lightSettingsJsonArray.optString(0))
            if (parsedColor == Color.BLACK) {
                throw IllegalArgumentException("Transparent color is invalid")
            }

            lightSettings[0] = parsedColor

            lightSettings[1] = lightSettingsJsonArray.optInt(1)
            lightSettings[2] = lightSettingsJsonArray.optInt(2)
            return lightSettings
        } catch (e: JSONException) {
            Log.w(
                "NotificationParams", "LightSettings is invalid: " +
                        lightSettingsJsonArray + ". Skipping setting LightSettings"
            )
        } catch (e: IllegalArgumentException) {
            Log.w(

                "NotificationParams", "LightSettings is invalid: " +
                        lightSettingsJsonArray + ". " + e.message +
                        ". Skipping setting LightSettings"
            )
        }
        return null
    }

    /**
     * True for "1" or for "true" in any letter case; null, "0", "yes" and anything else give
     * false.
     */
    fun getBooleanParam(key: String): Boolean {
        val param = getStringParam(key)
        return "1" == param || java.lang.Boolean.parseBoolean(param)
    }

    /**
     * Missing or empty text gives null silently; text that Integer.parseInt rejects, such as "4.2"
     * or " 42" with a space, logs a warning and gives null.
     */
    fun getIntParam(key: String): Int? {
        val intStr = getStringParam(key)
        if (TextUtils.isEmpty(intStr)) {
            return null
        }

        try {
            return Integer.parseInt(intStr)
        } catch (e: NumberFormatException) {
            Log.w("NotificationParams", "Couldn't parse value of " + stripNotificationPrefix(key) + "(" + intStr + ") into an int")
        }
        return null
    }

    /**
     * Follows the same rules as getIntParam but parses a long, so values beyond the int range,
     * such as 5000000000, are accepted.
     */
    fun getEventTime(): Long? {
        val eventTimeStr = getStringParam("gcm.n.event_time")
        if (TextUtils.isEmpty(eventTimeStr)) {
            return null

        }
        try {
            return java.lang.Long.parseLong(eventTimeStr)
        } catch (e: NumberFormatException) {
            Log.w("NotificationParams",
                "Couldn't parse value of ${stripNotificationPrefix("gcm.n.event_time")}($eventTimeStr)"
                        + " into a long" )

            return null
        }
    }

    /**
     * Keeps only "from" and keys starting with google.c.a.; keys are read from the original bundle
     * while removals go to the copy, so the set being iterated never changes during the loop.
     */
    fun getDataBundle(): Bundle {
        val data = delegate as Bundle
        val dataBundle = Bundle(data)
        for (key in data.keySet()) {
            if (!key.startsWith("google.c.a.") && "from" != key) {
                dataBundle.remove(key)
            }
        }
        return dataBundle
    }

    /**
     * A missing gcm.n. key falls back to its gcm.notification. form: asking for gcm.n.title reads
     * gcm.notification.title when only that is present. If neither exists, the original key is
     * read and null comes back. replace swaps every occurrence of gcm.n., not only the leading
     * one.
     */
    fun getStringParam(key: String): String? {
        val data = delegate as Bundle
        var notificationKey = key
        if (!data.containsKey(notificationKey) && key.startsWith("gcm.n.")) {
            val longKey = if (!key.startsWith("gcm.n.")) {
                key
            } else {
                key.replace("gcm.n.", "gcm.notification.")
            }
            if (data.containsKey(longKey)) {
                notificationKey = longKey
            }
        }
        return data.getString(notificationKey)
    }

    /**
     * Reads the array stored under key plus _loc_args, with the same gcm.notification. fallback,
     * turning every element into a string; an empty array gives an empty result, not null.
     */
    fun getLocalizedArgs(key: String): Array<out Any?>? {
        val locArgsJsonArray = getJsonArrayParam("${key}_loc_args")
        if (locArgsJsonArray == null) {
            return null
        }
        val length = locArgsJsonArray.length()
        val locArgs = arrayOfNulls<String>(length)
        for (i in 0 until length) {
            locArgs[i] = locArgsJsonArray.optString(i)
        }
        return locArgs
    }

    fun getLocalizedKey(key: String): String? {
        return getStringParam("${key}_loc_key")
    }

    /**
     * Tries the plain value first; only when it is empty does it look up the _loc_key string
     * resource, formatting it with the _loc_args array when one exists.
     */
    fun getLocalizedString(resources: Resources, packageName: String, keyPrefix: String): String? {
        val value: String? = getStringParam(keyPrefix)
        if (!TextUtils.isEmpty(value)) {
            return value
        }

        val locKey = getLocalizedKey(keyPrefix)
        if (TextUtils.isEmpty(locKey)) {
            return null
        }

        // getIdentifier returns 0 when no string resource has that name; that case is logged and
        // yields null.
        val resId = resources.getIdentifier(locKey, "string", packageName)
        if (resId == 0) {
            Log.w("NotificationParams", "${stripNotificationPrefix("${keyPrefix}_loc_key")} resource not found: $keyPrefix Default value will be used.")
            return null
        }

        val locArgs: Array<out Any?>? = getLocalizedArgs(keyPrefix)
        if (locArgs == null) {
            return resources.getString(resId)
        } else {
            try {
                // A format with more placeholders than supplied arguments throws
                // MissingFormatArgumentException, which is logged with the arguments, and null is
                // returned.
                return resources.getString(resId, *locArgs)
            } catch (e: MissingFormatArgumentException) {
                Log.w(
                    "NotificationParams", "Missing format argument for " +
                            stripNotificationPrefix(keyPrefix) + ": " + Arrays.toString(locArgs) + " Default value will be used.", e
                )
                return null
            }
        }

    }

    companion object {

        /**
         * True when either gcm.n.e or gcm.notification.e holds exactly "1"; both keys are checked,
         * whichever one exists.
         */
        @JvmStatic
        fun hasNotificationFlag(data: Bundle): Boolean {
            return "1" == data.getString("gcm.n.e") || "1" == data.getString("gcm.n.e".replace("gcm.n.", "gcm.notification."))
        }

        /**
         * gcm.n.title becomes title; any other key, including gcm.notification.title, is returned
         * unchanged.
         */
        @JvmStatic
        fun stripNotificationPrefix(key: String): String {
            return if (key.startsWith("gcm.n.")) key.substring(

                (("gcm.n.").length)

            ) else key
        }
    }

    /**
     * The delegate becomes an insets controller picked by SDK level. Levels 35 and up, 30 to 34,
     * 26 to 29, and below 26 each get their own constructor call, with 1 passed from level 30 up
     * and 0 below.
     */
    constructor(w: Window, decorView: View) : this(
        KeyboardController(decorView).let { keyboard ->
            when {
                Build.VERSION.SDK_INT >= 35 -> InsetsControllerV35(w, keyboard, 1)
                Build.VERSION.SDK_INT >= 30 -> InsetsControllerImpl(w, keyboard, 1)
                Build.VERSION.SDK_INT >= 26 -> InsetsControllerV26(w, keyboard, 0)
                else -> InsetsControllerImpl(w, keyboard, 0)
            }
        }
    )

    /**
     * Copies the bundle, so later puts and removes on the caller's bundle are not seen by the
     * readers; a null argument throws NullPointerException with the message data.
     */
    constructor(data: Bundle?) : this(
        Bundle(data ?: throw NullPointerException("data")) as Any?
    )

    constructor(data: ValueStore) : this(data as Any?)

    /**
     * Codes 15, 21 and 23 give a counter at 0, a mutable state holding false, and a synchronized
     * map. Every other code gives the empty list, with initial capacity 20, that the header
     * methods edit.
     */
    constructor(data: Int) : this(when (data) {
        15 -> AtomicInteger(0)

        21 -> States.mutableOf(false)

        23 -> Collections.synchronizedMap(SmallArrayMap(0))

        else -> ArrayList<Any?>(20)
    })

    /**
     * With a null delegate, runWithSubscription reports a disposed manager, and members that cast
     * delegate to a non-null type fail.
     */
    constructor() : this(null as Any?)

}
