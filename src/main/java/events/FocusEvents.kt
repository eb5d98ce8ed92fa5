package events

import focus.FocusNode

object FocusEvents {
    /** Sends [node]'s current status to its focus-event listener. */
    fun refresh(node: FocusNode) {
        // Does nothing when no listener is set.
        node.onFocusEvent?.invoke(node.focusStatus())
    }
}
