package app.coroutine

object RuntimeErrors {
    /** Fails with an IllegalStateException carrying [message]. */
    @JvmStatic
    fun raise(message: String): Nothing = throw IllegalStateException(message)
}
