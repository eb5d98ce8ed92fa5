package app.coroutine

import app.channel.Channel

/** Keeps which state objects each channel read the last time it was watched. */
interface SubscriptionManager {
    /** The read observer that records the values read for [channel]. */
    fun observerFor(channel: Channel): (Any) -> Unit

    /** Starts a new watch of [channel]: what it reads from now on replaces what is kept for it, at [flush]. */
    fun beginWatch(channel: Channel)

    /** Ends the watches begun: the values they read become what is kept for their channels. */
    fun flush()
}
