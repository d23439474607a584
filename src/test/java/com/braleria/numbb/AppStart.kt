package com.braleria.numbb

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.about.AppUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start command (./start SCREEN [STEP...]): runs the app from its launcher in Robolectric,
 * goes to the screen asked for the way a user taps, then does each step as a user would and
 * prints the visible texts (dialogs, toasts and started intents too) after it; writes a PNG of the last screen.
 * Steps: a visible text to tap (dialogs first, then the last match; '_' stands for a space), long:TEXT, id:NAME, back,
 * wait[:MS] (real time, the game's clock runs on it). With -Dsteps.file the steps are read line
 * by line from that file (./start SCREEN - reads them from the terminal). Not part of the test
 * run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private lateinit var activity: ActivityNB

    @Test
    fun start() {
        val screen = System.getProperty("screen") ?: "lobby"
        activity = TestSupport.launch().get()
        when (screen) {
            "help" -> step("Help")
            "about" -> { step("Help"); step("About") }
            // The lobby's Start passes the install check first, which stays in force: open the game behind it.
            "game" -> { AppUtils.navigateTo(activity, 100); TestSupport.idle() }
        }
        show(screen)
        System.getProperty("steps")?.split(' ')?.filter { it.isNotEmpty() }?.forEach { step(it); show(it) }
        System.getProperty("steps.file")?.let { File(it).bufferedReader().forEachLine { line ->
            line.split(' ').filter { it.isNotEmpty() }.forEach { step(it); show(it) }
        } }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen-$screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun roots(): List<View> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().map { it.window!!.decorView } + activity.window.decorView

    private fun step(token: String) {
        when {
            token == "back" -> {
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            }
            token.startsWith("wait") -> {
                val end = System.currentTimeMillis() + (token.substringAfter(':', "3500").toLongOrNull() ?: 3500L)
                while (System.currentTimeMillis() < end) { TestSupport.idle(); Thread.sleep(20) }
            }
            token.startsWith("id:") -> {
                val id = activity.resources.getIdentifier(token.substring(3), "id", activity.packageName)
                roots().firstNotNullOfOrNull { it.findViewById<View>(id) }?.performClick() ?: println("no view $token")
            }
            token.startsWith("long:") -> find(token.substring(5))?.performLongClick() ?: println("no view $token")
            else -> find(token)?.performClick() ?: println("no view $token")
        }
        TestSupport.idle()
    }

    private fun find(text: String): View? {
        val wanted = text.replace('_', ' ')
        // The last match of a window: the game's keys come after its slots, which show the same symbols.
        fun search(view: View): View? {
            if (!view.isShown) return null
            if (view is ViewGroup) for (i in view.childCount - 1 downTo 0) search(view.getChildAt(i))?.let { return it }
            return view.takeIf { it is TextView && it.text.toString().equals(wanted, ignoreCase = true) }
        }
        return roots().firstNotNullOfOrNull { search(it) }
    }

    private fun show(title: String) {
        val texts = ArrayList<String>()
        fun collect(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        roots().reversed().forEach { collect(it) }
        ShadowToast.getTextOfLatestToast()?.let { texts.add("(toast) $it") }
        generateSequence { shadowOf(activity).nextStartedActivity }.forEach { texts.add("(started) " + it.toUri(0)) }
        print("--- $title\n" + texts.joinToString("\n", postfix = "\n"))
    }
}
