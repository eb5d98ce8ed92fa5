package app.gms

/** The request of a remote call, written into the call's parcel. */
typealias CallRequest = android.os.Parcelable
