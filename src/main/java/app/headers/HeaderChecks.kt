package app.headers

import app.fcm.FcmNotificationWrapper

/** The rules of an HTTP header list kept as name, value pairs side by side. */
object HeaderChecks {
    /** Adds [name] and [value] (trimmed) to the end of [list]'s pairs, unchecked. */
    @JvmStatic
    fun append(list: FcmNotificationWrapper, name: String, value: String) {
        // list's delegate must be an ArrayList; names sit at even indexes, values at odd ones.
        @Suppress("UNCHECKED_CAST")
        val pairs = list.delegate as ArrayList<Any?>
        pairs.add(name)
        pairs.add(value.trim())
    }

    /** A name is not empty and holds only visible ASCII characters. */
    @JvmStatic
    fun checkName(name: String) {
        require(name.isNotEmpty()) { "name is empty" }
        // Space and DEL are excluded: "a b" fails with 0x20 at index 1.
        name.forEachIndexed { i, c ->
            require(c in '\u0021'..'\u007e') { "Unexpected char 0x%02x at %d in header name: %s".format(c.code, i, name) }
        }
    }

    /** A value holds only tabs and printable ASCII characters. */
    @JvmStatic
    fun checkValue(value: String, name: String) {
        // An empty value passes, though a name may not be empty.
        value.forEachIndexed { i, c ->
            require(c == '\t' || c in '\u0020'..'\u007e') {
                "Unexpected char 0x%02x at %d in %s value: %s".format(c.code, i, name, value)
            }
        }
    }
}
