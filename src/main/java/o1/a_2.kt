package o1

/** A snapshot of stored values; [a] gives them as a map, or null when none are stored. */
class a_2(private val values: Map<String, Any?>?) {
    fun a(): Map<String, Any?>? = values
}
