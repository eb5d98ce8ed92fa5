@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package composables

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.updateChangedFlags
import app.ui.util.ComposeHelpers
import runtime.UiComposer

object Lambdas {
    /** The remembered composable lambda of compiled code, keyed by [key]. */
    fun rememberLambda(key: Int, block: Any, composer: UiComposer): ComposableLambda =
        composableLambda(composer, key, true, block)
}

/** Re-runs `ServiceErrorContent` for its restart scope. */
class ServiceErrorRestart(
    private val onRetry: () -> Unit,
    private val onContactSupport: () -> Unit,
    private val socialItems: ArrayList<*>,
    private val changed: Int,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) =
        ComposeHelpers.ServiceErrorContent(onRetry, onContactSupport, socialItems, composer, updateChangedFlags(changed or 1))
}
