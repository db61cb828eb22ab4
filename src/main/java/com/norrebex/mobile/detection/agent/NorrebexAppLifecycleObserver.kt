/*
 * Turns lifecycle start and stop events into foreground and background callbacks for a shared list
 * of listeners. Every stop notifies onBackground and switches the state to OBSERVING. A start
 * notifies onForeground only once the state is OBSERVING, so the start that follows launch, while
 * the state is still STARTED, is passed over.
 */
package com.norrebex.mobile.detection.agent

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import appstate.AppState

object NorrebexAppLifecycleObserver : LifecycleObserver {

    /** Class to observe app lifecycle changes.
     */

    interface LifecycleListener {
        fun onForeground()
        fun onBackground()
    }


    /**
     * Listeners for lifecycle changes
     */
    val listeners: MutableList<LifecycleListener> = ArrayList()

    /**
     * Stays STARTED until the first stop event; it is never set back, so every start after the
     * first stop notifies listeners.
     */
    var currentState = AppState.STARTED

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        if (currentState != AppState.OBSERVING) {
            currentState = AppState.OBSERVING
        }

        for (listener in listeners) {
            listener.onBackground()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {


//Check the current app state
        when (currentState) {
            // The start that follows launch lands here, because no stop has yet switched the state
            // away from STARTED.
            AppState.STARTED -> {
                // empty
            }
            AppState.OBSERVING -> {
                for (listener in listeners) {
                    listener.onForeground()
                }
            }
        }
    }
}
