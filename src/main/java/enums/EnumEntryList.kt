package enums

/** The entries of an enum class as a list; an entry is found by its ordinal. */
class EnumEntryList(private val entries: Array<Enum<*>>) : AbstractList<Enum<*>>(), java.io.Serializable {
    override val size: Int get() = entries.size

    override fun get(index: Int): Enum<*> = entries[index]

    /**
     * The ordinal picks the only slot the element could be in; getOrNull keeps an out-of-range
     * ordinal from throwing, and the identity check rejects a same-ordinal entry of another enum.
     */
    override fun contains(element: Enum<*>): Boolean = entries.getOrNull(element.ordinal) === element

    /**
     * Found in constant time from the ordinal, without a scan.
     */
    override fun indexOf(element: Enum<*>): Int = if (contains(element)) element.ordinal else -1
}
