package app.coroutine

import app.channel.Channel

/** [value] was read while [channel] was watched. */
data class ChannelEntry(val value: Any?, val channel: Channel)
