package host

import focus.FocusController

/** The view that owns a node tree. */
fun interface HostView {
    /**
     * A fun interface with this one method, so a lambda can implement it.
     */
    fun getFocusOwner(): FocusController
}
