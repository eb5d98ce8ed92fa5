/*
 * Exercises the ComposeHelpers companion, aliased H, under Robolectric. It covers error screens
 * composed into a real ComponentActivity and read through their semantics tree, and directional
 * focus search over hand-built FocusNode trees. It also covers HTTP status-line parsing, index and
 * value checks, text spans and unit conversion, storage errors, share and Telegram intents, view
 * tags and undispatched coroutine start. compose sets the content, idles the main looper so
 * composition runs, finds the ViewRootForTest by a depth-first search of the decor view and
 * returns its unmerged root node. texts and click walk that tree in pre-order, so expected text
 * lists follow declaration order.
 */
package app.ui.util

import android.content.Intent
import android.content.pm.*
import android.net.Uri
import android.os.Looper
import android.text.SpannableString
import android.text.style.*
import android.view.*
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.*
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.*
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.unit.*
import androidx.core.content.FileProvider
import app.ui.util.ComposeHelpers.Companion as H
import compat.SpUnits
import composables.ServiceErrorRestart
import focus.*
import focus.FocusStatus.*
import host.HostView
import java.io.*
import java.net.ProtocolException
import kotlin.coroutines.*
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import node.DelegatingUiNode
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import scopes.ScopedCoroutine
import screens.NetworkErrorRestart
import storage.LockedStorageException
import text.TextLocaleList
import unit.ScreenDensity
import unit.TextUnits

@RunWith(RobolectricTestRunner::class)
class ComposeHelpersTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs all pending main-looper work; composition and click effects only become visible after
     * this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun activity() = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    private fun compose(content: @Composable () -> Unit): SemanticsNode {
        val activity = activity()
        activity.setContent(content = content)
        idle()
        // Unmerged, so each Text keeps its own node and click can climb parents from it.
        return root(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode
    }

    /**
     * Depth-first search that returns the first view implementing ViewRootForTest, or null when
     * none exists.
     */
    private fun root(view: View): ViewRootForTest? =
        view as? ViewRootForTest ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    /**
     * Pre-order list: the node first, then each child's subtree in order.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /**
     * Reads only this node's own Text property, so a string is never counted twice through
     * merging.
     */
    private fun SemanticsNode.own() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun texts(root: SemanticsNode) = all(root).flatMap { it.own() }

    // Clicks the nearest clickable node at or above `text`.
    private fun click(root: SemanticsNode, text: String) {
        // Starts at the first node holding the text and climbs parents until one has an OnClick
        // action; it throws if no ancestor is clickable.
        var node: SemanticsNode? = all(root).first { text in it.own() }
        while (node!!.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node.config[SemanticsActions.OnClick].action!!()
        idle()
    }

    @Test
    fun networkErrorShowsRetryButtonOnlyWithAction() {
        var retries = 0
        // With both trailing masks at 0 the retry action is kept, so the message and the RETRY
        // button appear.
        val root = compose { H.NetworkErrorContent({ retries++ }, currentComposer, 0, 0) }
        assertEquals(listOf("Network error, please try again.", "RETRY"), texts(root))
        click(root, "RETRY")
        assertEquals(1, retries)
        // The restart lambda re-runs the screen with its arguments; default bit 1 drops `onRetry`.
        val noRetry = compose { NetworkErrorRestart({ retries++ }, 0, 1)(currentComposer, 0) }
        // Without a retry action the screen shows a different message and no button.
        assertEquals(listOf("Network issue; switching to a faster connection\u2026"), texts(noRetry))
    }

    @Test
    fun serviceErrorShowsCommunityOnlyForItems() {
        val calls = mutableListOf<String>()
        val root = compose {
            H.ServiceErrorContent({ calls += "retry" }, { calls += "support" }, arrayListOf("Telegram", "Discord"), currentComposer, 0)
        }
        val message = "Service exception. Please contact customer service or try again later."
        // The community heading and one entry per item follow the two buttons.
        assertEquals(listOf(message, "CONTACT SUPPORT", "Retry", "OFFICIAL COMMUNITY", "Telegram", "Discord"), texts(root))
        click(root, "CONTACT SUPPORT")
        click(root, "Retry")
        assertEquals(listOf("support", "retry"), calls)
        // With an empty item list, the community heading and entries are absent.
        val empty = compose { ServiceErrorRestart({}, {}, arrayListOf<String>(), 0, 2)(currentComposer, 0) }
        assertEquals(listOf(message, "CONTACT SUPPORT", "Retry"), texts(empty))
    }

    /**
     * A 10×10 square at (x, y); the tests place these on a grid around the active one at the
     * origin.
     */
    private fun target(x: Float, y: Float, status: FocusStatus = Inactive, canFocus: Boolean = true) =
        FocusNode(status, canFocus, Rect(x, y, x + 10, y + 10))

    @Test
    fun focusSearchMovesToNearestTargetAndClearsOnMiss() {
        val active = target(0f, 0f, Active)
        val inner = target(22f, 0f)
        val wrapper = target(20f, 0f, canFocus = false).apply { children += inner }
        val below = DelegatingUiNode(target(0f, 20f))
        var invalidations = 0
        val events = mutableListOf<FocusStatus>()
        // The owner spans the whole area and starts as ActiveParent because one child is Active;
        // it cannot take focus itself.
        val owner = FocusNode(ActiveParent, false, Rect(0f, 0f, 100f, 100f)).apply {
            children += listOf(active, wrapper, target(40f, 0f), below)
            // Each invalidation the controller receives increments invalidations.
            this.owner = HostView { FocusController { invalidations++ } }
            onFocusEvent = { events += it }
        }
        fun search(direction: Int): FocusNode? {
            var found: FocusNode? = null
            // The boolean result must match whether the callback received a node.
            assertEquals(H.findNextFocusTarget(direction, { found = it; true }, owner, null), found != null)
            return found
        }
        assertSame(inner, search(4)) // the nearer target can't take focus, so its child does
        // Direction 6 reaches the target below, unwrapped from its DelegatingUiNode.
        assertSame(below.delegate, search(6))
        // Nothing lies in direction 3 from the active node. This miss invalidates once and reports
        // ActiveParent to the owner's focus-event callback.
        assertNull(search(3))
        assertEquals(1, invalidations)
        assertEquals(listOf(ActiveParent), events)
        // With no active child, the search starts from the owner's own bounds.
        owner.status = Inactive
        assertSame(active, search(7)) // from the owner's top-left corner
    }

    @Test
    fun focusGeometryRules() {
        val focused = Rect(10f, 0f, 20f, 10f)
        // A candidate ending at x=15, short of the focused right edge 20, qualifies; one ending at
        // 25 does not.
        assertTrue(H.isCandidateInDirection(3, Rect(0f, 0f, 15f, 10f), focused))
        assertFalse(H.isCandidateInDirection(3, Rect(5f, 0f, 25f, 10f), focused))
        // 5201 = 13 × 20² + 1²: the major gap is 30 − 10 and the minor gap is between centre rows
        // 6 and 5.
        assertEquals(5201L, H.focusDistanceScore(4, Rect(0f, 0f, 10f, 10f), Rect(30f, 4f, 40f, 8f)))
        assertTrue(H.isBetterFocusCandidate(Rect(0f, 100f, 10f, 110f), Rect(0f, 50f, 10f, 60f), Rect(20f, 0f, 30f, 90f), 5))
        // Direction 7 has no distance rule and throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { H.focusDistanceScore(7, focused, focused) }
    }

    @Test
    fun statusLinesParseOrThrow() {
        // Formats the parsed line so protocol, code and message compare as one string.
        fun parse(line: String) = H.parseStatusLine(line).let { "${it.protocol} ${it.code} ${it.message}" }
        // ICY maps to http/1.0 with an empty message and SOURCETABLE to http/1.1; protocol names
        // come out lower-case.
        assertEquals(listOf("http/1.1 200 OK", "http/1.0 200 ", "http/1.1 404 Not Found"), listOf("HTTP/1.1 200 OK", "ICY 200", "SOURCETABLE 404 Not Found").map(::parse))
        // Rejected in order: unknown HTTP minor version, no code, non-digit code, no space after
        // the code, two-digit code, unknown scheme.
        for (bad in listOf("HTTP/1.2 200 OK", "HTTP/1.1", "HTTP/1.1 2x0 OK", "HTTP/1.1 200OK", "ICY 20", "FTP 200")) {
            assertThrows(bad, ProtocolException::class.java) { H.parseStatusLine(bad) }
        }
    }

    @Test
    fun valueRules() {
        assertFalse(H.isHopByHopHeader("keep-alive"))
        assertTrue(H.isHopByHopHeader("Content-Type"))
        // An empty middle part keeps its blank line, two null leading parts give a single leading
        // newline, and all-empty input gives an empty string.
        assertEquals(listOf("P\nT\nX", "P\n\nX", "\nX", ""), listOf(H.buildMessage("P", "T", "X"), H.buildMessage("P", "", "X"), H.buildMessage(null, null, "X"), H.buildMessage("", "", "")))
        // A position index may equal the size but an element index may not; a negative start is
        // out of bounds, while a start past the end is an illegal argument.
        H.checkPositionIndex(2, 2)
        assertThrows(IndexOutOfBoundsException::class.java) { H.checkElementIndex(2, 2) }
        assertThrows(IndexOutOfBoundsException::class.java) { H.checkRangeIndexes(-1, 2, 5) }
        assertThrows(IllegalArgumentException::class.java) { H.checkRangeIndexes(3, 2, 5) }
        assertThrows(NullPointerException::class.java) { H.checkNotNullArgument(null, "x") }
        // The packed colour as a raw Long, used as the receiver for copyWithAlpha.
        val color = Color(1f, 0f, 0f, 0.8f).value.toLong()
        // Two equal float radii, packed into the high and low halves of one Long.
        val packed = (3f.toRawBits().toLong() shl 32) or 3f.toRawBits().toLong()
        with(H) {
            assertEquals(5000.0, 5000L.nextDoubleFromBits(), 0.0)
            // Bits are read as unsigned, so -1 gives 2^64 as a double.
            assertEquals(1.8446744073709552E19, (-1L).nextDoubleFromBits(), 0.0)
            assertEquals(listOf(false, false, true, true), listOf(0x80, 0xBF, 0x41, 0xC0).map { it.toByte().isUtf8ContinuationByte() })
            // Alpha is multiplied: 0.8 × 0.5 gives about 0.4.
            assertEquals(0.4f, Color(color.copyWithAlpha(0.5f).toULong()).alpha, 0.01f)
            // NaN and 1 both leave the colour unchanged.
            assertEquals(listOf(color, color), listOf(color.copyWithAlpha(Float.NaN), color.copyWithAlpha(1f)))
            val rect = H.roundedRect(0f, 0f, 10f, 10f, packed)
            // The radius is constant only when every corner keeps the same packed radius; zeroing
            // one corner breaks it, and so does the 1×1 rect given a changed radius.
            assertEquals(listOf(true, false, false), listOf(rect, rect.copy(bottomLeftRadius = 0L), H.roundedRect(0f, 0f, 1f, 1f, packed + 1)).map { it.hasConstantCornerRadius })
        }
        // Must pack the same Constraints that Compose's own fitPrioritizing helpers build for
        // these sizes.
        assertEquals(Constraints.fitPrioritizingHeight(5, 100000, 0, 40000), Constraints(H.fitPrioritizingHeight(5, 100000, 0, 40000)))
        assertEquals(Constraints.fitPrioritizingWidth(0, 9000, 70000, 100000), Constraints(H.fitPrioritizingWidth(0, 9000, 70000, 100000)))
        val entries = H.enumEntries(arrayOf<Enum<*>>(*FocusStatus.values()))
        // Entries keep declaration order, and membership only counts values of this enum.
        assertEquals(listOf(4, Captured, true, false), listOf(entries.size, entries[2], Inactive in entries, DeprecationLevel.WARNING in entries))
    }

    @Test
    fun textSpansAndUnits() {
        // Density 2 with font scale 1, so 12 sp becomes 24 px.
        val density = ScreenDensity(Density(2f, 1f))
        val text = SpannableString("hello")
        val em = TextUnits.pack(1.5.em)
        with(H) {
            text.applyColorSpan(16L, 0, 5)
            text.applyColorSpan(Color.Red.value.toLong(), 0, 5)
            // Sp becomes an absolute pixel size span, while em becomes a relative size span.
            text.applyTextSizeSpan(SpUnits.sp(12), density, 0, 2)
            text.applyTextSizeSpan(em, density, 2, 5)
            text.applyLocaleSpan(null, 0, 5)
            text.applyLocaleSpan(TextLocaleList(listOf(Locale("fr-FR"))), 0, 5)
        }
        assertEquals(Color.Red.toArgb(), text.getSpans(0, 5, ForegroundColorSpan::class.java)[0].foregroundColor)
        assertEquals(24, text.getSpans(0, 5, AbsoluteSizeSpan::class.java)[0].size)
        assertEquals(1.5f, text.getSpans(0, 5, RelativeSizeSpan::class.java)[0].sizeChange)
        assertEquals("fr-FR", text.getSpans(0, 5, LocaleSpan::class.java)[0].locales.toLanguageTags())
        // Em converts against the given font size: 1.5 × 2 = 3.
        assertEquals(listOf(24f, 3f), listOf(H.convertTextUnitToPx(SpUnits.sp(12), 1f, density), H.convertTextUnitToPx(em, 2f, density)))
        // A packed value of 0 converts to NaN.
        assertTrue(H.convertTextUnitToPx(0L, 1f, density).isNaN())
    }

    @Test
    fun storageExceptionWrapsOnlyWhenProbeFails() {
        val error = FileNotFoundException("x")
        val dir = File(app.cacheDir, "probe").apply { mkdirs() }
        // With no path, the original error comes back unchanged.
        assertSame(error, H.wrapStorageException(null, error))
        // An existing directory passes the probe and leaves no siblingTestFile.txt behind.
        assertSame(error, H.wrapStorageException(dir.path, error))
        assertFalse(File(dir, "siblingTestFile.txt").exists())
        // A missing directory fails the probe, so the error becomes the cause of a
        // LockedStorageException.
        val locked = H.wrapStorageException(File(dir, "missing").path, error)
        assertTrue(locked is LockedStorageException && locked.cause === error)
    }

    @Test
    fun shareAndTelegramIntents() {
        // The lambda sees the intent before it starts; true reports that an activity was started.
        assertTrue(H.shareText(app, "hi", null) { it.putExtra("seen", true) })
        val plain = shadowOf(app).nextStartedActivity
        assertEquals(listOf("text/plain", "hi", true), listOf(plain.type, plain.getStringExtra(Intent.EXTRA_TEXT), plain.getBooleanExtra("seen", false)))
        // FileProvider keeps an earlier test app's roots per authority.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        assertTrue(H.shareText(app, "hi", File(app.filesDir, "a.png").apply { writeText("x") }) {})
        val image = shadowOf(app).nextStartedActivity
        // A file under filesDir is shared as a content URI under the app's provider authority.
        assertEquals("content://com.openvision.come.provider/files/a.png", image.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        assertEquals(listOf("image/*", 0x10000001), listOf(image.type, image.flags))
        // Starting now fails when nothing resolves, so shareText returns false.
        shadowOf(app).checkActivities(true)
        assertFalse(H.shareText(app, "hi", null) {})
        with(H) {
            // With no resolver match, this package name is returned.
            assertEquals("org.telegram.messenger", app.findTelegramPackage())
            for (name in listOf("com.other", "org.Telegram.plus")) {
                shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("tg://msg")), ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = name } })
            }
            // org.Telegram.plus is picked over com.other, so the match ignores case.
            assertEquals("org.Telegram.plus", app.findTelegramPackage())
        }
    }

    @Test
    fun viewTagsAndStaleWebViews() {
        val parent = FrameLayout(app)
        val child = View(app).also { parent.addView(it) }
        val owner = Recomposer(EmptyCoroutineContext)
        with(H) { parent.setCompositionTag(owner) }
        child.setTag(0x7f060086, "not an owner")
        // The tag set on the parent is found from the child, and a string tag on the child is
        // skipped; a view with no tagged ancestor gives null.
        assertSame(owner, H.findViewTreeOwner(child))
        assertNull(H.findViewTreeOwner(View(app)))
        val current = WebView(app)
        // Stale only when the view is non-null and differs from the current one the lambda
        // returns.
        assertEquals(listOf(false, false, true), listOf(null, current, WebView(app)).map { H.isStaleWebView("t", it) { current } })
        assertSame(app, H.createFontResolver(app).loader.context)
        val window = activity().window
        for (fits in listOf(false, true)) {
            with(H) { window.setSystemBarsVisible(fits) }
            // Reads the window's private fit flag by reflection, for both values.
            assertEquals(fits, ReflectionHelpers.getField(window, "mDecorFitsSystemWindows"))
        }
    }

    @Test
    fun undispatchedStartReturnsThrowsOrSuspends() {
        var delivered: Result<Any?>? = null
        fun base() = ScopedCoroutine(Continuation(EmptyCoroutineContext) { delivered = it })
        // Starts the block undispatched on a fresh ScopedCoroutine; the result comes back
        // directly, is thrown, or is COROUTINE_SUSPENDED.
        fun run(block: suspend Any?.() -> Any?) = base().let { H.runCoroutineUndispatched(it, false, it, block as Function2<Any?, Any?, Any?>) }
        assertEquals(42, run { 42 })
        assertThrows(IOException::class.java) { run { throw IOException() } }
        var later: Continuation<Int>? = null
        assertSame(COROUTINE_SUSPENDED, run { suspendCoroutine { later = it } })
        // After suspending, resuming delivers the result to the base continuation rather than to
        // run's caller.
        later!!.resume(7)
        assertEquals(Result.success(7), delivered)
    }
}
