@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.ui.util.ComposeHelpers
import runtime.runComposable

/** Gives the web screen's current `WebView` (or null). */
typealias WebViewProvider = () -> Any?

/** Re-runs `ContentContainer` for its restart scope. */
class BottomBarRestart(
    private val modifier: Modifier,
    private val changed: Int,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) =
        ComposeHelpers.ContentContainer(modifier, composer, updateChangedFlags(changed or 1))
}

/** Re-runs `NetworkErrorContent` for its restart scope. */
class NetworkErrorRestart(
    private val onRetry: (() -> Unit)?,
    private val changed: Int,
    private val defaults: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) =
        ComposeHelpers.NetworkErrorContent(onRetry, composer, updateChangedFlags(changed or 1), defaults)
}

/**
 * Slot contents: kind 0 is a button label showing the text in [data]; kind 1 is the flow row of
 * social items in [data], one text each.
 */
class ContentLambda(private val kind: Int, private val data: Any?) : (Any?, Composer, Int) -> Unit {
    override fun invoke(scope: Any?, composer: Composer, changed: Int) =
        composer.runComposable {
            if (kind == 0) Text(data as String) else (data as List<*>).forEach { Text(it.toString()) }
        }
}
