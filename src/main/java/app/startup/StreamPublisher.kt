package app.startup

object StreamPublisher {
    /** Publishes [value] into the holder's stream. */
    @JvmStatic
    fun publish(holder: StreamHolder, value: Any?): Any? {
        // A failed tryEmit is ignored, so the value is dropped while Unit is still returned.
        holder.flow.tryEmit(value)
        return Unit
    }
}
