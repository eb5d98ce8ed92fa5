package app.startup

class ItemList(vararg items: Item) {

    val items: List<Item>

    init {
        // A null item (as a Java caller may pass) is refused.
        if (items.contains<Item?>(null)) throw NullPointerException()
        this.items = items.asList()
    }

    /**
     * Equality and hash both derive from items alone, so equal instances always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemList) return false
        return items == other.items
    }

    override fun hashCode(): Int {
        return items.hashCode()
    }
}
