package app.binder

/**
 * The marker comes before the parcelable's fields, so a reader knows one follows.
 */
object ParcelUtils {
    /** Written before a parcelable that is present; 0 stands for an absent one. */
    const val flag = 1
}
