package com.braleria.numbb

import app.about.AppUi

import androidx.multidex.MultiDex

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.webkit.WebView

import prefs.PrefsReader

@SuppressLint("NewApi")
class ApplicationNB : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
            // Extra dex files are installed only without built-in support, and before onCreate so
            // later classes can load; a failed install throws, so startup stops here.
            MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        val preferences = PrefsReader.getPreferences(this)
        var theme = "system"
        // A missing or unreadable preference leaves the theme at "system".
        if(preferences!=null) try {
            val stored = preferences.getString("iqbaseball_theme_darkmode", "system")
            if (stored != null) {
                theme = stored
            }
        } catch (e:Exception) {}
        AppUi.applyThemeMode(this, false, theme)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val procName = Application.getProcessName()
            // If using multiple processes — each needs its own data directory
            if (packageName != procName) {
                WebView.setDataDirectorySuffix(procName)
            }
        }
    }

    companion object {
        const val DEFAULT_MODE: Int = 0
    }
}
