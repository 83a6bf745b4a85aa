/*
 * Declares a start and stop pair and holds no state.
 */
package app.scope

class Stubs {
    fun stop() {
        throw NullPointerException()
    }

    fun start() {
        throw NullPointerException()
    }
}
