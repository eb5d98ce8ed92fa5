/*
 * Handles each app.event.Event passed in, one call per event.
 */
package app.handler

import app.event.Event

interface EventHandler {
    fun handle(event: Event)
}
