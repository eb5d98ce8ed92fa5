package app.startup

/** A mutable counter. */
class Counter(@JvmField var count: Int)
