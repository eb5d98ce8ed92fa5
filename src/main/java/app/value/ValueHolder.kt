package app.value

/** Something that holds a value for others. */
interface ValueHolder
