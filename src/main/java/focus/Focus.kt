package focus

import androidx.compose.ui.geometry.Rect
import geometry.FocusRect
import ui.UiNode

enum class FocusStatus { Active, ActiveParent, Captured, Inactive }

/** A focus target in the node tree (kind bit 0x400), placed at [rect]. */
open class FocusNode(
    var status: FocusStatus = FocusStatus.Inactive,
    var canFocus: Boolean = true,
    var rect: FocusRect = Rect.Zero,
) : UiNode(0x400) {
    /** Called with the node's status when its focus events are refreshed. */
    var onFocusEvent: ((FocusStatus) -> Unit)? = null

    /**
     * The node itself, seen as a tree node.
     */
    val node: UiNode get() = this

    fun focusProperties(): FocusNode = this

    /**
     * Reads the stored status; nothing here derives it from the tree.
     */
    fun focusStatus(): FocusStatus = status
}

/** The host's focus owner. */
fun interface FocusController {
    fun invalidate()
}
