package app.startup

import kotlinx.coroutines.flow.MutableSharedFlow

/** Holds a stream of values; the latest one is replayed to new collectors. */
class StreamHolder {
    /**
     * With replay 1 and no extra buffer, tryEmit fails while a collector lags.
     */
    @JvmField
    val flow = MutableSharedFlow<Any?>(replay = 1)
}
