package jobs

import java.util.concurrent.CancellationException

/** A dispatcher failed; [original] is what it threw. */
class DispatchFailure(val original: Throwable) : Exception(original)

/** A coroutine state that ended with [exception]. */
class FailedResult(val exception: Throwable, val handled: Boolean)

/** A timeout raised by the coroutine [owner]. */
class TimeoutFailure(message: String, val owner: Any?) : CancellationException(message)

object JobStates {
    /** Completion proposed while children still run. */
    val WAITING_CHILDREN = Any()

    /**
     * Returns state unchanged; states here are not boxed.
     */
    fun unbox(state: Any?): Any? = state
}
