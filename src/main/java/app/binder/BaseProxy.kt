package app.binder

import android.os.IBinder
import android.os.IInterface

/** The caller's side of a remote binder interface named [descriptor]. */
open class BaseProxy(@JvmField val remote: IBinder, @JvmField val descriptor: String) : IInterface {
    /**
     * Returns the remote binder itself, not a wrapper around it.
     */
    override fun asBinder(): IBinder = remote
}
