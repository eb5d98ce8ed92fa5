package app.startup

/** The host that owns an [AppCoroutineScope]. */
interface ScopeHost
