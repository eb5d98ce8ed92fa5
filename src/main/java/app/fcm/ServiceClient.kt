package app.fcm

import android.os.IInterface

/** A client connected to a remote service. */
interface ServiceClient {
    /** The service's interface, as its proxy. */
    fun getService(): IInterface
}
