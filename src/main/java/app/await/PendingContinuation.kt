package app.await

/** A suspended caller waiting for a result, handed in by whoever started the wait. */
interface PendingContinuation {
    /** Cancels the wait; [cause] is null for a plain cancellation. */
    fun cancel(cause: Throwable?): Boolean

    /** Resumes the caller with a value, or with a failure made by app.failure.Failures.create. */
    fun resumeWith(result: Any?)
}
