package o

import kotlinx.coroutines.flow.MutableSharedFlow

/** Holds a stream of values; the latest one is replayed to new collectors. */
class r_2 {
    @JvmField
    val a = MutableSharedFlow<Any?>(replay = 1)
}
