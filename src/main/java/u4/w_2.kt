package u4

/** A wrapper around one part. */
class w_2(@JvmField val d: Any?)
