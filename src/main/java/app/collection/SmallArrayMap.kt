package app.collection

/** A map kept in two small arrays: androidx.collection's ArrayMap. */
typealias SmallArrayMap = androidx.collection.ArrayMap<Any?, Any?>
