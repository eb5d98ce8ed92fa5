package k1

import kotlinx.coroutines.flow.Flow

/** A store that publishes its stored values. */
class g_2(@JvmField val data: Flow<o1.a_2?>)
