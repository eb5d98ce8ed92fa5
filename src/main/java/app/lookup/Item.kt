package app.lookup

/** An entry of an [ItemSource] or an app.startup.ItemList. */
interface Item
