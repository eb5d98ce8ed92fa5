package N4

/** Arguments whose [a] part holds the host id. */
class w_2(@JvmField val a: u4.w_2)
