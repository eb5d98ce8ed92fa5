package app.startup

/** Owner of the stream that case 9 of [StartupTaskContinuation] collects. */
class StreamOwner(@JvmField val holder: StreamHolder)
