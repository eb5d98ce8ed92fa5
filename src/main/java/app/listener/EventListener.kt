/*
 * Takes events sent to it, one Event per dispatch call.
 */
package app.listener

import app.event.Event

interface EventListener {
    fun dispatch(event: Event)
}
