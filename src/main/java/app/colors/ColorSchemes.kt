package app.colors

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.lightColorScheme

/**
 * Builds a new scheme of Material 3's baseline light colours on every call.
 */
object ColorSchemes {
    /** A new Material 3 light colour scheme. */
    @JvmStatic
    fun create(): ColorScheme = lightColorScheme()
}
