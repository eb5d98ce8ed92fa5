/*
 * Helpers for starting suspend blocks by hand, plus the marker a suspend call returns when it
 * parks instead of finishing.
 */
package suspension

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** Compiled suspend blocks (the stdlib's continuation classes) are stack frames. */
typealias ContinuationBase = kotlin.coroutines.jvm.internal.CoroutineStackFrame

object CoroutineMarkers {
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}

object StartHelpers {
    /**
     * The block is cast unchecked to a suspend lambda with a receiver and started on the caller's
     * thread; the result comes back directly, or COROUTINE_SUSPENDED, with completion resumed
     * later.
     */
    @Suppress("UNCHECKED_CAST")
    fun startOrReturn(block: Function2<Any?, Any?, Any?>, receiver: Any?, completion: Continuation<Any?>): Any? =
        (block as suspend Any?.() -> Any?).startCoroutineUninterceptedOrReturn(receiver, completion)
}
