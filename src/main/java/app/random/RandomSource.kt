package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

object RandomSource {
    @JvmField
    val platform = Platform()

    /**
     * ThreadLocalRandom is per thread, so use the returned Random only on the thread that called
     * current().
     */
    class Platform {
        /** The calling thread's random number generator. */
        fun current(): Random = ThreadLocalRandom.current()
    }
}
