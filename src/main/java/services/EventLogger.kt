package services

import android.util.Log
import org.json.JSONObject

object EventLogger {
    /** Writes one named event with its properties to the log. */
    @JvmStatic
    fun log(name: String, properties: JSONObject) {
        // The properties print as their JSON text after the event name.
        Log.i("EventLogger", "$name $properties")
    }
}
