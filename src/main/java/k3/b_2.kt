package k3

/** A status holder whose [c] part wraps the store. */
class b_2(@JvmField val c: u4.w_2)
