package app.failure

/**
 * Returned as Any, so the Result is boxed and goes through an untyped resumeWith.
 */
object Failures {
    /** The failed result carrying [exception], as a continuation is resumed with it. */
    @JvmStatic
    fun create(exception: Throwable): Any = Result.failure<Any?>(exception)
}
