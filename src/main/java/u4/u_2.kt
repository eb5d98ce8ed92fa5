package u4

/** A mutable counter. */
class u_2(@JvmField var a: Int)
