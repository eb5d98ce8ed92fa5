/*
 * Colour roles and alphas for a filled button, each read from a Material 3 colour scheme.
 */
package tokens

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

/** The filled button's colour roles in a colour scheme. */
object ButtonTokens {
    val CONTAINER: (ColorScheme) -> Color = { it.primary }
    val LABEL: (ColorScheme) -> Color = { it.onPrimary }
    /**
     * The disabled container and label both use onSurface and differ only by the alphas below.
     */
    val DISABLED_CONTAINER: (ColorScheme) -> Color = { it.onSurface }
    val DISABLED_LABEL: (ColorScheme) -> Color = { it.onSurface }
    const val DISABLED_CONTAINER_ALPHA = 0.1f
    const val DISABLED_LABEL_ALPHA = 0.38f
}
