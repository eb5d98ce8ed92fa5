package app.flow

/** The values a store holds, as they change. */
typealias ValueFlow = kotlinx.coroutines.flow.Flow<Any?>
