/*
 * Builds a coroutine block whose result is whatever the host's handler returns from
 * resolveSuspendTask.
 */
package app.input

import kotlinx.coroutines.CoroutineScope

fun InputHost.resolveSuspendTask(): suspend CoroutineScope.() -> Any? = {
    handler.resolveSuspendTask()
}
