package com.braleria.numbb

import app.about.AppUi

import dex.DexInstaller

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.webkit.WebView

import prefs.PrefsReader

import java.io.File

@SuppressLint("NewApi")
class ApplicationNB : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
            // Extra dex files are installed only without built-in support, and before onCreate so
            // later classes can load.
            if (!DexInstaller.builtInSupport) {
                try {
                    var appInfo: ApplicationInfo? = null
                    try {
                        appInfo = applicationInfo
                    } catch (e: RuntimeException) {
                    }
                    if (appInfo != null) {
                        DexInstaller.install(
                            this,
                            File(appInfo.sourceDir),
                            File(appInfo.dataDir)
                        )
                    }
                } catch (e: java.lang.Exception) {
                    // Any install failure is rethrown, so startup stops here instead of failing
                    // later.
                    throw RuntimeException("MultiDex installation failed (" + e.message + ").")
                }
            }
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
