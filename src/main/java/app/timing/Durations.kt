package app.timing

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Negative seconds give a negative duration, and zero gives Duration.ZERO.
 */
object Durations {
    /** A duration of [seconds] seconds. */
    @JvmStatic
    fun ofSeconds(seconds: Long): Duration = seconds.seconds
}
