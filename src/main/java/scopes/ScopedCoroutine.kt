package scopes

import jobs.FailedResult
import jobs.JobStates
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job

/** A scope's coroutine: resumes [completion] with its result once its block and children are done. */
open class ScopedCoroutine(private val completion: Continuation<Any?>) : Continuation<Any?> {
    /**
     * A child of the caller's job, so cancelling the caller cancels this scope.
     */
    val job = Job(completion.context[Job])
    override val context: CoroutineContext = completion.context + job

    /** Proposes the final state: it comes back, or `WAITING_CHILDREN` while children still run. */
    fun tryComplete(state: Any?): Any? {
        // complete() only moves the job to completing; it ends once its children end.
        job.complete()
        if (job.isCompleted) return state
        // Children still running: completion is resumed when the job finishes.
        job.invokeOnCompletion { resumeCompletion(state) }
        return JobStates.WAITING_CHILDREN
    }

    fun completeWith(failure: FailedResult) {
        job.completeExceptionally(failure.exception)
    }

    /** Called when the block completed on the caller's thread; nothing to resume then. */
    open fun onUndispatchedCompletion() {}

    override fun resumeWith(result: Result<Any?>) {
        // A failure is wrapped in FailedResult so resumeCompletion can tell it from a success
        // whose value is a Throwable.
        val state = tryComplete(result.fold({ it }, { FailedResult(it, false) }))
        // On WAITING_CHILDREN, the completion handler resumes later, so resuming here would resume
        // twice.
        if (state !== JobStates.WAITING_CHILDREN) resumeCompletion(state)
    }

    private fun resumeCompletion(state: Any?) =
        completion.resumeWith(if (state is FailedResult) Result.failure(state.exception) else Result.success(state))
}
