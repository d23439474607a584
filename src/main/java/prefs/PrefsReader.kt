package prefs

import android.content.Context
import android.content.SharedPreferences

/** The app's plain settings: one SharedPreferences file for every screen and helper. */
object PrefsReader {
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
}
