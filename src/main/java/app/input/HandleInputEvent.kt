/*
 * Builds a coroutine block that, when run, forwards the URI and event to the host's handler and
 * then yields Unit, whatever the handler returned.
 */
package app.input

import android.net.Uri
import android.view.InputEvent

import kotlinx.coroutines.CoroutineScope

fun InputHost.handleInputEvent(uri: Uri, event: InputEvent): suspend CoroutineScope.() -> Unit = {
    handler.handleInputEvent(uri, event)
    Unit
}
