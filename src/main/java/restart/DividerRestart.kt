@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package restart

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.ui.util.ComposeHelpers

/** Re-runs `LoadingIndicator` for its restart scope. */
class DividerRestart(private val changed: Int) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) =
        ComposeHelpers.LoadingIndicator(updateChangedFlags(changed or 1), composer)
}
