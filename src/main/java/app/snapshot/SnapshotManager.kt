package app.snapshot

import androidx.compose.runtime.snapshots.Snapshot

/**
 * Wraps the snapshot that is current at the call; later enters do not change it.
 */
object SnapshotManager {
    /** The snapshot of the calling thread (the global one outside any other). */
    @JvmStatic
    fun current(): StateSnapshot = StateSnapshot(Snapshot.current)
}
