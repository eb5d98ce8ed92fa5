package app.coroutine

/**
 * Returns Nothing, so a call can stand where any value is expected.
 */
object RuntimeErrors {
    /** Fails with an IllegalStateException carrying [message], as [StateChecks.fail] does. */
    @JvmStatic
    fun raise(message: String): Nothing = StateChecks.fail(message)
}
