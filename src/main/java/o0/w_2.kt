package o0

import kotlin.coroutines.Continuation

/** Carries [C], the body that app.startup runs with this holder and its continuation. */
class w_2(@JvmField val C: (w_2, Continuation<Any?>) -> Any?)
