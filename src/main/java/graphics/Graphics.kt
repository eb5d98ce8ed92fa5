/*
 * Converts between Compose Color and the packed Long form that the other kits pass around.
 */
package graphics

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.toArgb

/** Colors as packed Compose [Color] values. */
object ColorMath {
    val PRIMARY_CONTENT = Color.White.value.toLong()
    val DISABLED = Color(0xFF9E9E9E).value.toLong()

    /**
     * Unpacks, replaces only the alpha and repacks, so the colour space and RGB channels are kept.
     */
    fun withAlpha(color: Long, alpha: Float): Long = Color(color.toULong()).copy(alpha = alpha).value.toLong()

    fun alphaOf(color: Long): Float = Color(color.toULong()).alpha
}

object GraphicsKit {
    val RECTANGLE = RectangleShape

    fun toArgb(color: Long): Int = Color(color.toULong()).toArgb()
}
