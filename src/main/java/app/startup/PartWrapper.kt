package app.startup

/** A wrapper around one part. */
class PartWrapper(@JvmField val part: Any?)
