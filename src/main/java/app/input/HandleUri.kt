/*
 * Builds a coroutine block that passes the URI to the host's handler and yields Unit, dropping the
 * handler's result.
 */
package app.input

import android.net.Uri

import kotlinx.coroutines.CoroutineScope

fun InputHost.handleUri(uri: Uri): suspend CoroutineScope.() -> Unit = {
    handler.handleUri(uri)
    Unit
}
