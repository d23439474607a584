package app.compat

import android.widget.TextView

/** Text view setup that needs API 28 (callers check the level first). */
object Api28Impl {
    /** Lines keep the spacing the caller sets, without the extra height of fallback fonts. */
    @JvmStatic
    fun configure(view: TextView) {
        view.isFallbackLineSpacing = false
    }
}
