package app.ui.util

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import composables.ServiceErrorRestart
import material.Palette
import material.PaletteTokens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import screens.NetworkErrorRestart

@RunWith(RobolectricTestRunner::class)
class ComposeHelpersTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun compose(content: @Composable () -> Unit): SemanticsNode {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent(content = content)
        idle()
        return root(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode
    }

    private fun root(view: View): ViewRootForTest? =
        view as? ViewRootForTest ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    private fun SemanticsNode.own() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun texts(root: SemanticsNode) = all(root).flatMap { it.own() }

    // Clicks the nearest clickable node holding or wrapping `text`.
    private fun click(root: SemanticsNode, text: String) {
        var node: SemanticsNode? = all(root).first { text in it.own() }
        while (node!!.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node.config[SemanticsActions.OnClick].action!!()
        idle()
    }

    @Test
    fun networkErrorShowsRetryButtonOnlyWithAction() {
        var retries = 0
        var palette by mutableStateOf(Palette(lightColorScheme()))
        val root = compose {
            CompositionLocalProvider(PaletteTokens.LOCAL_PALETTE provides palette) {
                ComposeHelpers.NetworkErrorContent({ retries++ }, currentComposer, 0, 0)
            }
        }
        assertEquals(listOf("Network error, please try again.", "RETRY"), texts(root))
        click(root, "RETRY")
        assertEquals(1, retries)
        // A new palette re-runs the button, which resolves and caches its colours there.
        val dark = Palette(darkColorScheme())
        palette = dark
        idle()
        assertNotNull(dark.buttonColors)
        // The restart lambda re-runs the screen with its arguments; default bit 1 drops `onRetry`.
        val noRetry = compose { NetworkErrorRestart({ retries++ }, 0, 1)(currentComposer, 0) }
        assertEquals(listOf("Network issue; switching to a faster connection\u2026"), texts(noRetry))
    }

    @Test
    fun serviceErrorShowsCommunityOnlyForItems() {
        val calls = mutableListOf<String>()
        val root = compose {
            ComposeHelpers.ServiceErrorContent({ calls += "retry" }, { calls += "support" }, arrayListOf("Telegram", "Discord"), currentComposer, 0)
        }
        val message = "Service exception. Please contact customer service or try again later."
        assertEquals(listOf(message, "CONTACT SUPPORT", "Retry", "OFFICIAL COMMUNITY", "Telegram", "Discord"), texts(root))
        click(root, "CONTACT SUPPORT")
        click(root, "Retry")
        assertEquals(listOf("support", "retry"), calls)
        val empty = compose { ServiceErrorRestart({}, {}, arrayListOf<String>(), 0, 2)(currentComposer, 0) }
        assertEquals(listOf(message, "CONTACT SUPPORT", "Retry"), texts(empty))
    }
}
