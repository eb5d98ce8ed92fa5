package helpers

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize
import focus.FocusNode
import focus.FocusStatus
import geometry.FocusRect
import node.DelegatingUiNode
import ui.UiNode

object NodeHelpers {
    /** The first focus target under [owner] that is not inactive. */
    fun activeChild(owner: FocusNode): FocusNode? =
        targets(owner.child, owner).firstOrNull { it.focusStatus() != FocusStatus.Inactive }

    /** The end of the active path from [node]: itself when active or captured. */
    fun deepestActiveChild(node: FocusNode): FocusNode? =
        when (node.focusStatus()) {
            FocusStatus.Active, FocusStatus.Captured -> node
            // An active parent with no non-inactive child found ends the path with null.
            FocusStatus.ActiveParent -> activeChild(node)?.let { deepestActiveChild(it) }
            FocusStatus.Inactive -> null
        }

    fun focusRect(node: FocusNode): FocusRect = node.rect

    /**
     * Detached or deactivated nodes are never candidates.
     */
    fun isEligible(node: FocusNode): Boolean = node.isAttached && !node.isDeactivated

    fun materialize(composer: Composer, modifier: Modifier): Modifier = composer.materialize(modifier)

    // The nearest focus targets: the first in the chain from `start`, else those in the child layouts.
    private fun targets(start: UiNode?, tail: UiNode): List<FocusNode> {
        var node = start
        var last = tail
        while (node != null) {
            // A delegating node stands for the first focus target in its delegate chain; a chain
            // without one is passed over.
            val found = if (node is DelegatingUiNode) generateSequence(node.delegate) { it.child }.firstOrNull { it is FocusNode } else node
            if (found is FocusNode) return listOf(found)
            last = node
            node = node.child
        }
        // No target in the chain: search each child layout of the last node visited, in order.
        return last.children.flatMap { targets(it, it) }
    }
}
