/*
 * Wraps a given context as a scope that can be closed, for example by a use block.
 */
package app.scope

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * CoroutineScope that cancels its coroutine context when closed.
 */
class ContextScope(private val context: CoroutineContext) : Closeable, CoroutineScope {

    /**
     * Cancels the Job in the context and all its children; with no Job present, this does nothing.
     */
    override fun close() = coroutineContext.cancel()

    override val coroutineContext: CoroutineContext get() = context
}
