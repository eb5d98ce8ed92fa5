package app.event

/** Something that happened, handed to an app.handler.EventHandler. */
interface Event
