/*
 * Creates and opens a SQLite store of events waiting to be sent, in three tables: transport
 * contexts, their events, and each event's metadata name and value pairs. Foreign keys are
 * switched on for every connection, so deleting a context cascades to its events and their
 * metadata. Any upgrade throws away the stored data and rebuilds the tables.
 */
package app.transport

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The database of events waiting to be sent, per transport context (backend and priority). */
class EventsDatabaseHelper(context: Context, name: String, version: Int) :
    SQLiteOpenHelper(context, name, null, version) {

    override fun onConfigure(db: SQLiteDatabase) {
        // This runs on every open because SQLite leaves foreign keys off by default; without it
        // the ON DELETE CASCADE clauses do nothing.
        db.setForeignKeyConstraintsEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL," +
                " priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL DEFAULT 0)"
        )
        db.execSQL(
            "CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL," +
                " transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL," +
                " payload BLOB NOT NULL, code INTEGER, num_attempts INTEGER NOT NULL DEFAULT 0," +
                " FOREIGN KEY (context_id) REFERENCES transport_contexts(_id) ON DELETE CASCADE)"
        )
        db.execSQL(
            "CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL," +
                " name TEXT NOT NULL, value TEXT NOT NULL," +
                " FOREIGN KEY (event_id) REFERENCES events(_id) ON DELETE CASCADE)"
        )
    }

    /** Older layouts are dropped and made again. */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Child tables are dropped before their parents, so no table is left referring to one
        // already gone.
        for (table in listOf("event_metadata", "events", "transport_contexts")) db.execSQL("DROP TABLE IF EXISTS $table")
        onCreate(db)
    }

    companion object {
        /** The version of the layout onCreate makes. */
        const val schemaVersion = 1
    }
}
