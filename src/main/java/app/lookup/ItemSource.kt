package app.lookup

/** Gives the item at an index. */
interface ItemSource {
    /**
     * Declared non-null, so an implementation must either give an item or throw.
     */
    fun get(index: Int): Item
}
