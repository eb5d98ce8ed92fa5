/*
 * Makes app.lookup.Item usable as Item inside the app.startup package.
 */
package app.startup

typealias Item = app.lookup.Item
