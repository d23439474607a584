package app.input

import android.net.Uri
import android.view.InputEvent

/**
 * Holds the handler that the suspend lambdas of this package call.
 */
class InputHost(val handler: InputHandler)

interface InputHandler {
    suspend fun handleInputEvent(uri: Uri, event: InputEvent): Any?
    suspend fun handleUri(uri: Uri): Any?
    suspend fun resolveSuspendTask(): Any?
}
