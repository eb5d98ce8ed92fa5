package vectors

/** A growable stack of nodes; [initial] gives the starting capacity. */
class NodeVector(initial: Array<out Any?>) {
    /**
     * Only [initial]'s size is used, as capacity; its elements are not added.
     */
    private val items = ArrayList<Any?>(initial.size)

    val size: Int get() = items.size

    val content: Array<Any?> get() = items.toTypedArray()

    fun add(element: Any?) = items.add(element)

    fun removeAt(index: Int): Any? = items.removeAt(index)

    fun remove(element: Any?) = items.remove(element)
}
