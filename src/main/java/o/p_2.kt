package o

/** Owner of the stream that app.startup's case 9 collects. */
class p_2(@JvmField val A: r_2)
