package textstyle

import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration

/** The [TextAlign] with Compose's value (1 left, 2 right, 3 center, 4 justify, 5 start, 6 end). */
fun TextAlignValue(value: Int): TextAlign = TextAlign.values()[value - 1]

object TextDecorations {
    /**
     * Compose's single underline decoration, shared instead of built at each use.
     */
    val UNDERLINE = TextDecoration.Underline
}
