package app.fcm

import android.os.IBinder
import app.binder.BaseProxy

/** The proxy of a connected service, named [descriptor], that calls are sent through. */
class ServiceProxy(remote: IBinder, descriptor: String) : BaseProxy(remote, descriptor)
