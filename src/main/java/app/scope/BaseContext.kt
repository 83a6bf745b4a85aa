/*
 * Base type for classes that are themselves coroutine scopes.
 */
package app.scope

import kotlinx.coroutines.CoroutineScope

abstract class BaseContext : CoroutineScope
