package app.style

import androidx.compose.ui.text.TextStyle

/**
 * TextStyle.Default leaves every attribute unspecified, so inherited values apply.
 */
object StyleDefaults {
    /** The style used where none is provided. */
    @JvmField
    val value = TextStyle.Default
}
