package H4

import kotlinx.coroutines.flow.FlowCollector
import u4.u_2

/** Counts what the owner's stream emits: every value in [all], nulls in [nulls], others in [values]. */
class k_2(
    @JvmField val kind: Int,
    @JvmField val all: u_2,
    @JvmField val nulls: u_2,
    @JvmField val values: u_2,
    @JvmField val owner: o.p_2,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        all.a++
        if (value == null) nulls.a++ else values.a++
    }
}
