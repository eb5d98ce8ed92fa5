package app.startup

/** Arguments whose [host] part holds the host id. */
class HostArgs(@JvmField val host: PartWrapper)
