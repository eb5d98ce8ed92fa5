package app.coroutine

/**
 * A set kept in slots: [elements] holds slot i's value and [metadata] one byte per slot, eight to a
 * word (slot i is byte i % 8 of word i / 8): 0x80 for an empty slot, below 0x80 for a full one and
 * 0xFF for the end, just past the last slot. The capacity is always a multiple of 8, less one.
 */
class ObservedSet {
    var elements: Array<Any?> = arrayOfNulls(7)
        private set
    var metadata: LongArray = emptyMetadata(7)
        private set
    private var size = 0

    fun add(value: Any) {
        for (i in 0 until size) if (elements[i] == value) return
        if (size == elements.size) {
            // 7 becomes 15, then 31, staying a multiple of 8 less one.
            val capacity = elements.size * 2 + 1
            elements = elements.copyOf(capacity)
            metadata = emptyMetadata(capacity)
            for (i in 0 until size) markFull(i)
        }
        elements[size] = value
        markFull(size++)
    }

    private fun markFull(slot: Int) {
        // Zeroing the slot's byte marks it full.
        metadata[slot shr 3] = metadata[slot shr 3] and (0xFFL shl ((slot and 7) shl 3)).inv()
    }

    private fun emptyMetadata(capacity: Int) = LongArray((capacity + 1) / 8 + 1) { -0x7f7f7f7f7f7f7f80L }.also {
        // The end byte sits just past the last slot: capacity 7 sets byte 7 of word 0.
        it[capacity shr 3] = it[capacity shr 3] or (0xFFL shl ((capacity and 7) shl 3))
    }
}
