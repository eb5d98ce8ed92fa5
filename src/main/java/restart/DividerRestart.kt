/*
 * A restart lambda that re-runs the loading indicator with its saved changed flags.
 */
package restart

import androidx.compose.runtime.Composer
import app.ui.util.ComposeHelpers
import runtime.restartFlags

/** Re-runs `LoadingIndicator` for its restart scope. */
class DividerRestart(private val changed: Int) : (Composer, Int) -> Unit {
    /**
     * force is not read; restartFlags marks the re-run as forced.
     */
    override fun invoke(composer: Composer, force: Int) =
        ComposeHelpers.LoadingIndicator(restartFlags(changed), composer)
}
