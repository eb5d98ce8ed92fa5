package app.startup

import D.o0_2
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class AppCoroutineScope(a: o0_2) {
    val host = a

    companion object {
        @JvmField
        val defaultContext = DefaultErrorHandler(CoroutineExceptionHandler)
    }

    val scope: CoroutineScope

    init {
        val d1 = EmptyCoroutineContext
        val a1 = L0.i_2.a
        val c = Companion.defaultContext
        val combinedContext = c + a1
        val ea = combinedContext + d1
        // Supervisor job without a parent.
        val p1 = SupervisorJob(null)
        // Added last, so this job replaces any Job element carried by the contexts combined above.
        val p2 = ea + p1
        val q = p2
        scope = CoroutineScope(q)
    }
}
