package app.coroutine

import app.channel.Channel

/**
 * A manager for one channel. [channel] is the channel whose reads are kept (null while none are):
 * one value in [observed], or two and more in [observedSet].
 */
class SingleChannelManager : SubscriptionManager {
    var channel: Channel? = null
        private set
    var observed: Any? = null
        private set
    var observedSet: ObservedSet? = null
        private set
    private var watched: Channel? = null
    private val pending = ArrayList<Any>()

    /**
     * A value read twice is kept once.
     */
    override fun observerFor(channel: Channel): (Any) -> Unit = { if (it !in pending) pending.add(it) }

    override fun beginWatch(channel: Channel) {
        watched = channel
        pending.clear()
    }

    override fun flush() {
        // With no watch begun, a flush keeps everything as it was.
        val ended = watched ?: return
        watched = null
        // A watch that read nothing leaves no channel kept.
        channel = if (pending.isEmpty()) null else ended
        observed = pending.singleOrNull()
        // Two or more reads go to the set, and singleOrNull then leaves observed null.
        observedSet = if (pending.size > 1) ObservedSet().apply { pending.forEach(::add) } else null
        pending.clear()
    }

    /** Forgets everything kept. */
    fun dispose() {
        channel = null
        observed = null
        observedSet = null
        watched = null
        pending.clear()
    }
}
