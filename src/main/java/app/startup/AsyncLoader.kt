package app.startup

import kotlin.coroutines.Continuation

/** Something loaded in the background; [load] returns its result or COROUTINE_SUSPENDED. */
interface AsyncLoader {
    /**
     * Returns COROUTINE_SUSPENDED when cont will be resumed with the result later.
     */
    fun load(cont: Continuation<Any?>): Any?
}
