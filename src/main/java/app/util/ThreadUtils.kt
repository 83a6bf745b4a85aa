/*
 * Runs work on the main thread through one Handler bound to the main Looper.
 */
package app.util

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs the block at once when called on the main thread, else posts it there.
     */
    fun runOnMain(block: () -> Unit) {
        // myLooper is null on a thread with no looper; that still differs from the main looper, so
        // the block is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
