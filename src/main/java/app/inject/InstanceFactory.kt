package app.inject

/** Makes an instance each time it is asked. */
interface InstanceFactory {
    /**
     * Unlike InstanceProvider, returns a newly made instance on every call.
     */
    fun get(): Any?
}
