package app.startup

import kotlinx.coroutines.flow.FlowCollector

/** Counts what the owner's stream emits: every value in [all], nulls in [nulls], others in [values]. */
class EmitCounter(
    @JvmField val kind: Int,
    @JvmField val all: Counter,
    @JvmField val nulls: Counter,
    @JvmField val values: Counter,
    @JvmField val owner: StreamOwner,
) : FlowCollector<Any?> {
    /**
     * all equals nulls plus values, so three emits with one null give 3, 1 and 2.
     */
    override suspend fun emit(value: Any?) {
        all.count++
        if (value == null) nulls.count++ else values.count++
    }
}
