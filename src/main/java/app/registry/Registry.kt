package app.registry

/** Entries registered by name. */
class Registry(@JvmField val entries: MutableMap<String, Any?>)
