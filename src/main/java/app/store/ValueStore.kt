package app.store

import app.flow.ValueFlow

/** A store of one value: [data] follows it; [runTask] runs [block] on the current value and gives its result. */
interface ValueStore {
    val data: ValueFlow

    /**
     * block may suspend, and runTask returns its result once it completes.
     */
    suspend fun runTask(block: suspend (Any?) -> Any?): Any?
}
