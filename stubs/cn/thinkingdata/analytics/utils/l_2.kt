// Stand-in for the ThinkingData analytics SDK's utils class l (that SDK is not served).
package cn.thinkingdata.analytics.utils

object l_2 {
    private const val LIMIT = 16384

    /** The UTF-8 bytes of [text], cut to at most 16384 bytes without splitting a character. */
    @JvmStatic
    fun b(text: String): ByteArray {
        val bytes = text.toByteArray(Charsets.UTF_8)
        if (bytes.size <= LIMIT) return bytes
        var end = LIMIT
        // A continuation byte (10xxxxxx) at the cut belongs to a character begun before it: leave that one out.
        while (end > 0 && (bytes[end].toInt() and 0xC0) == 0x80) end--
        return bytes.copyOf(end)
    }
}
