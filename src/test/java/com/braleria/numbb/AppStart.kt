package com.braleria.numbb

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.about.AppUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (./start [lobby|help|about|game]): runs the app from its launcher in
 * Robolectric, goes to the screen asked for the way a user taps, prints the visible texts and
 * writes a PNG. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val screen = System.getProperty("screen") ?: "lobby"
        val activity = TestSupport.launch().get()
        when (screen) {
            "help", "about" -> {
                activity.findViewById<View>(R.id.rateNever).performClick()
                TestSupport.idle()
                if (screen == "about") activity.findViewById<View>(R.id.buttonConfirm).performClick()
            }
            // The lobby's Start passes the install check first, which stays in force: open the game behind it.
            "game" -> AppUtils.navigateTo(activity, 100)
        }
        TestSupport.idle()
        val root = activity.window.decorView
        val texts = ArrayList<String>()
        collect(root, texts)
        val out = File("target/screen-$screen.txt")
        out.writeText(texts.joinToString("\n", postfix = "\n"))
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen-$screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
