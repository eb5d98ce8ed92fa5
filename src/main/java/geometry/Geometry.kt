package geometry

/**
 * Focus bounds are Compose's own Rect.
 */
typealias FocusRect = androidx.compose.ui.geometry.Rect

/** A rect with four corner radii, each packing x in the high and y in the low 32 bits. */
data class RoundedCornerRect(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val topLeftRadius: Long,
    val topRightRadius: Long,
    val bottomRightRadius: Long,
    val bottomLeftRadius: Long,
)
