@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package runtime

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.Updater
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.node.ComposeUiNode
import app.ui.util.ComposeHelpers
import layout.InsetsHolder

/** The composer that compiled composables take. */
typealias UiComposer = Composer

/** Calls a composable body with [this] composer, as compiled code calls a composable. */
@Suppress("UNCHECKED_CAST")
fun <R> UiComposer.runComposable(content: @Composable () -> R): R = (content as (Composer, Int) -> R)(this, 1)

object EmptyMarker {
    val VALUE: Any? = Composer.Empty
}

/** The node updates and effects that compiled layouts run (`Updater` and `DisposableEffect`). */
object ComposeFunctions {
    internal fun <T> updateNode(composer: UiComposer, value: T, block: ComposeUiNode.(T) -> Unit) =
        Updater<ComposeUiNode>(composer).set(value, block)

    internal fun runNodeUpdate(composer: UiComposer, block: ComposeUiNode.() -> Unit) =
        Updater<ComposeUiNode>(composer).reconcile(block)

    fun disposableEffect(key: Any?, effect: (Any?) -> Any?, composer: UiComposer) =
        composer.runComposable { DisposableEffect(key) { effect(this) as DisposableEffectResult } }
}

/** Re-runs `RetryButton` for its restart scope. */
class ButtonRestartLambda(
    private val changed: Int,
    @Suppress("UNUSED_PARAMETER") kind: Int,
    private val text: String,
    private val onClick: () -> Unit,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) =
        ComposeHelpers.RetryButton(text, onClick, composer, updateChangedFlags(changed or 1))
}

/** The bottom-bar insets effect: counts the view as an accessor of [insets] while composed. */
class InsetsEffectLambda(
    @Suppress("UNUSED_PARAMETER") kind: Int,
    private val insets: InsetsHolder,
    private val view: View,
) : (Any?) -> Any? {
    override fun invoke(scope: Any?): Any? {
        insets.incrementAccessors(view)
        return (scope as DisposableEffectScope).onDispose { insets.decrementAccessors(view) }
    }
}
