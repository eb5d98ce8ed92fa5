/*
 * Makes app.http's HttpVersion available here as HttpVersion.
 */
package network

typealias HttpVersion = app.http.HttpVersion
