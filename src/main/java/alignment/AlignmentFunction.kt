package alignment

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.LayoutDirection

/** Offset of a group in the free space: kind 9 centers horizontally, any other kind vertically. */
class AlignmentFunction(private val kind: Int) : (Int, LayoutDirection) -> Int {
    /**
     * Places a zero-size item in a gap of size, so 9 gives round(4.5) = 5.
     */
    override fun invoke(size: Int, layoutDirection: LayoutDirection): Int =
        if (kind == 9) Alignment.CenterHorizontally.align(0, size, layoutDirection) else Alignment.CenterVertically.align(0, size)
}
