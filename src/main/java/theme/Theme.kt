/*
 * Error-screen colours and font; each colour is kept as the Long form of a Compose Color's packed
 * value.
 */
package theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/** Placeholder colours of the error screens, as packed Compose colours. */
object AppColors {
    /**
     * The ULong value is reinterpreted as Long, so every bit is kept.
     */
    val BACKGROUND = Color(0xFFFFFFFF).value.toLong()
    val TEXT = Color(0xFF333333).value.toLong()
    val BUTTON = Color(0xFF1E88E5).value.toLong()
    val LINK = Color(0xFF1565C0).value.toLong()
    val DIVIDER = Color(0xFFBDBDBD).value.toLong()
    val BOTTOM_BAR = Color(0xFFF5F5F5).value.toLong()
}

object AppFonts {
    val DEFAULT = FontFamily.Default
}
