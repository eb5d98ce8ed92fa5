package app.startup

/** A status holder whose [store] part wraps the preferences store. */
class StoreHolder(@JvmField val store: PartWrapper)
