package app.startup

import kotlin.coroutines.Continuation

/** Carries [body], which app.startup runs with this task and its continuation. */
class SuspendTask(@JvmField val body: (SuspendTask, Continuation<Any?>) -> Any?)
