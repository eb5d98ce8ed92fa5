/*
 * Makes Compose shapes with all four corners rounded by one percentage.
 */
package shapes

import androidx.compose.foundation.shape.RoundedCornerShape

object CornerShapes {
    fun rounded(percent: Int) = RoundedCornerShape(percent)
}
