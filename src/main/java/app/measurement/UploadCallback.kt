package app.measurement

/** Hears how an upload to [url] went: the response code, the error, the body and the headers. */
interface UploadCallback {
    /**
     * Only code is non-null, and any of the other arguments may be absent.
     */
    fun reportError(url: String?, code: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?)
}
