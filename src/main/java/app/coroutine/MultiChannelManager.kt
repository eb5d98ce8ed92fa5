package app.coroutine

import app.channel.Channel

/** A manager for any number of channels. */
class MultiChannelManager : SubscriptionManager {
    /** What each channel read, one entry per value and channel. */
    val entries = ArrayList<ChannelEntry>()
    private val watched = HashSet<Channel>()
    private val pending = LinkedHashSet<ChannelEntry>()

    /**
     * A set, so a value read twice in one watch is kept once.
     */
    override fun observerFor(channel: Channel): (Any) -> Unit = { pending.add(ChannelEntry(it, channel)) }

    /** A watch left unfinished (its block threw before [flush]) is dropped here, as the single-channel manager does. */
    override fun beginWatch(channel: Channel) {
        watched.clear()
        pending.clear()
        watched.add(channel)
    }

    override fun flush() {
        // Only the watched channel's old reads are replaced; other channels keep what they had.
        entries.removeAll { it.channel in watched }
        for (entry in pending) if (entry !in entries) entries.add(entry)
        watched.clear()
        pending.clear()
    }
}
