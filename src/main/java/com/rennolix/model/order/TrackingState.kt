/*
 * Persists tracking progress in Realm: the current state, the total number of states and whether
 * tracking is on.
 */
package com.rennolix.model.order

import io.realm.RealmObject

open class TrackingState : RealmObject() {

    var currentState: Int = 0
    var numStates: Int = 0
    var tracking: Boolean = false


    companion object {
        const val TRACKING = "tracking"
        const val CURRENT_STATE = "current_state"
        const val NUM_STATES = "num_states"
    }
}
