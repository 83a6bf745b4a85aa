/*
 * Holds a lifecycle state and a Stubs instance; reading either before it is set throws.
 */
package app.scope

import androidx.lifecycle.Lifecycle

class ScopeState {
    lateinit var state: Lifecycle.State
    lateinit var stubs: Stubs

    fun reset() {
        throw NullPointerException()
    }
}
