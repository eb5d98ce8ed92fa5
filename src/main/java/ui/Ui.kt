package ui

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

typealias UiModifier = Modifier

object BaseModifier {
    val INSTANCE: Modifier = Modifier
}

object Alignments {
    val CENTER = Alignment.Center
    val TOP_CENTER = Alignment.TopCenter
}

/**
 * A node of the UI tree: [child] is the next node in the same chain and [children] are the heads
 * of the child layouts, held by the chain's last node.
 */
open class UiNode(val kindSet: Int) {
    var isAttached = true
    var isDeactivated = false
    var owner: Any? = null
    var child: UiNode? = null
    val children = ArrayList<UiNode>()

    /**
     * Combines the kinds of this node and every later node in its chain; [children] are not
     * counted.
     */
    val aggregateChildKindSet: Int get() = kindSet or (child?.aggregateChildKindSet ?: 0)
}
