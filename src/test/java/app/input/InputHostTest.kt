/*
 * Runs under Robolectric and checks that InputHost wraps each InputHandler call in a suspend
 * lambda that takes a coroutine scope. Invoking the lambda forwards the arguments to the handler.
 * The order of the recorded calls shows that each call ran at the moment it was invoked.
 */
package app.input

import android.app.Application
import android.net.Uri
import android.os.SystemClock
import android.view.InputEvent
import android.view.MotionEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InputHostTest {
    private val calls = ArrayList<List<Any?>>()
    private val host = InputHost(object : InputHandler {
        // Each handler suspends before it records, so a call appears in calls only if the lambda
        // really awaits the suspend function.
        override suspend fun handleInputEvent(uri: Uri, event: InputEvent): Any? { delay(1); calls.add(listOf("event", uri, event)); return "dropped" }
        override suspend fun handleUri(uri: Uri): Any? { delay(1); calls.add(listOf("uri", uri)); return "dropped" }
        override suspend fun resolveSuspendTask(): Any? { delay(1); calls.add(listOf("task")); return 7 }
    })

    @Test
    fun suspendLambdasCallTheHostsHandler() = runBlocking {
        val uri = Uri.parse("https://example.com/a")
        val event = MotionEvent.obtain(0L, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 2f, 0)
        // The event and URI handlers return "dropped", yet their lambdas yield Unit, so their
        // results are discarded; only resolveSuspendTask passes its value of 7 through.
        assertEquals(Unit, host.handleInputEvent(uri, event).invoke(this))
        assertEquals(Unit, host.handleUri(uri).invoke(this))
        assertEquals(7, host.resolveSuspendTask().invoke(this))
        assertEquals(listOf(listOf("event", uri, event), listOf("uri", uri), listOf("task")), calls)
    }
}
