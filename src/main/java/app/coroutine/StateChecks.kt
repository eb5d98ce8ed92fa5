package app.coroutine

/**
 * Returns Nothing, so a call ends its branch inside any expression.
 */
object StateChecks {
    /** Fails with an IllegalStateException carrying [message]. */
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalStateException(message)
}
