/*
 * Receives an upload's outcome: URL, response code, error, body and headers.
 */
package app.measurement

interface UploadHandler {
    fun onUploadComplete(url: String?, code: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?)
}
