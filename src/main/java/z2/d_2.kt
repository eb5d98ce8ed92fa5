package z2

object d_2 {
    /** Publishes [value] into the holder's stream. */
    @JvmStatic
    fun a(holder: o.r_2, value: Any?): Any? {
        holder.a.tryEmit(value)
        return Unit
    }
}
