/*
 * Makes OkHttp's internal StatusLine parser available here as ParsedStatusLine.
 */
package http

typealias ParsedStatusLine = okhttp3.internal.http.StatusLine
