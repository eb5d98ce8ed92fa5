package app.snapshot

import androidx.compose.runtime.snapshots.Snapshot

/** A Compose state snapshot. */
class StateSnapshot(private val snapshot: Snapshot) {
    /** A snapshot inside this one whose state reads are reported to [readObserver]. */
    fun nested(readObserver: ((Any) -> Unit)?): StateSnapshot = StateSnapshot(snapshot.takeNestedSnapshot(readObserver))

    /** Makes this snapshot the thread's current one; gives the one it replaces, for [restore]. */
    fun enter(): Snapshot? = snapshot.unsafeEnter()

    /**
     * A nested snapshot must be disposed, and if it is entered, restore comes first.
     */
    fun dispose() = snapshot.dispose()

    /**
     * Call this on the entering thread, passing the value enter gave.
     */
    companion object {
        /** Leaves the thread's current snapshot, making [previous] current again. */
        @JvmStatic
        fun restore(previous: Snapshot?) = Snapshot.current.unsafeLeave(previous)
    }
}
