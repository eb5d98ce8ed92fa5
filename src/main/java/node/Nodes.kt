@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package node

import androidx.compose.ui.node.ComposeUiNode
import ui.UiNode
import vectors.NodeVector

/** A node whose kinds are those of its [delegate] chain. */
class DelegatingUiNode(val delegate: UiNode?) :
    UiNode(generateSequence(delegate) { it.child }.fold(0) { kinds, node -> kinds or node.kindSet })

object NodeUtils {
    /** Pushes the child layouts' heads of [node]'s chain so that they pop in order. */
    fun addChildrenTo(vector: NodeVector, node: UiNode) {
        var last = node
        // Walks to the tail of the chain; only the tail's children are pushed.
        while (true) last = last.child ?: break
        // Pushed last to first, so children [a, b, c] pop as a, b, c.
        for (index in last.children.indices.reversed()) vector.add(last.children[index])
    }

    fun popOrNull(stack: NodeVector?): UiNode? =
        if (stack == null || stack.size == 0) null else stack.removeAt(stack.size - 1) as UiNode

    // Throws IllegalStateException when owner is null.
    fun requireOwner(node: UiNode): Any = node.owner ?: error("This node does not have an owner.")

    fun requireLayoutNode(node: UiNode): UiNode = node
}

/** The node constructor and setters of compiled layouts. */
object NodeSetters {
    /**
     * Compose's own node constructor and setters, as compiled layouts pass them to the composer.
     */
    internal val CONSTRUCTOR = ComposeUiNode.Constructor
    internal val SET_MEASURE_POLICY = ComposeUiNode.SetMeasurePolicy
    internal val SET_LOCALS = ComposeUiNode.SetResolvedCompositionLocals
    internal val SET_KEY_HASH = ComposeUiNode.SetCompositeKeyHash
    internal val KEY_HASH_UPDATE = ComposeUiNode.ApplyOnDeactivatedNodeAssertion
    internal val SET_MODIFIER = ComposeUiNode.SetModifier
}
