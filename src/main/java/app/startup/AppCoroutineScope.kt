package app.startup

import D.o0_2
import kotlin.coroutines.EmptyCoroutineContext

class AppCoroutineScope(a: o0_2) {
    val host = a

    companion object {
        @JvmField
        val defaultContext = DefaultErrorHandler(D4.u_2.d)
    }

    val scope: I4.d_2

    init {
        val d1 = EmptyCoroutineContext
        val a1 = L0.i_2.a
        val c = Companion.defaultContext
        val combinedContext = c + a1
        val ea = combinedContext + d1
        // Supervisor job without a parent.
        val p1 = D4.s0_2(null)
        // Added last, so this job replaces any Job element carried by the contexts combined above.
        val p2 = ea + p1
        val q = p2
        scope = D4.A_2.a(q)
    }
}
