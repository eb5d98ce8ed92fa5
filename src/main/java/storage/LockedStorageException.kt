package storage

import java.io.FileNotFoundException
import java.io.IOException

/** A file could not be opened because the user's credential-encrypted storage is still locked. */
class LockedStorageException(cause: FileNotFoundException) :
    IOException("Unable to open file: storage is locked until the user unlocks the device", cause)
