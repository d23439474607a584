/*
 * Drives the app's single main screen: onCreate drops a duplicate launcher instance, applies the
 * theme and layout, requests consent, records launch times in preferences, starts a background
 * task and requests remote config. The timestamp fields are shared between callbacks. onResume
 * uses lastPauseTime and lastRootCheckTime to decide when to fetch config again and when to
 * re-request consent. It then checks for root access on every resume and either shows a blocking
 * dialog or runs the queued navigation held in pendingAction/isPendingAction. onKeyUp uses
 * helpOpenedTime and lastBackPressTime to ignore early Back presses and to need a second press to
 * exit. onPause resets the shared AdManager state once the activity is finishing.
 */
package com.braleria.numbb

import app.about.AboutFragment
import app.about.ActivityResumeLambda
import app.about.ActivityStartLambda
import app.about.AdManager
import app.about.AppUi
import app.about.AppUtils
import app.about.ConsentFragment
import app.about.DelayedTask
import app.about.MastermindFragment
import app.about.MultiTaskCallback
import app.about.RateAppFragment
import app.about.RemoteConfigHelper

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.PackageInfoCompat

import callback.StatusListener

import compat.Api26ViewSetup
import compat.PackageFlags

import consent.ConsentController
import consent.ConsentForm
import consent.LazyProvider
import consent.WorkerExecutor

import params.RequestParameters

import prefs.PrefsReader

import tasks.UpdateTask

import java.io.File
import java.util.concurrent.TimeUnit

class ActivityNB : AppCompatActivity() {
    /**
     * Only ever assigned false in this class: requestConsent(true) clears it.
     */
    var pendingSettingsReset = false
    /**
     * Fetches remote config with a start and a resume callback. The first call sets adsRequested,
     * so later calls from onCreate and onResume return at once while it stays true. The callback
     * pair passed depends on wasPaused.
     */
    fun loadAds() {
        if (adsRequested) return
        adsRequested = true
        if (wasPaused) {
            RemoteConfigHelper.fetchRemoteConfig(
                this,
                ActivityStartLambda(this, 0),
                ActivityResumeLambda(this, 0)
            )
        } else {
            RemoteConfigHelper.fetchRemoteConfig(
                this,
                ActivityStartLambda(this, 1),
                ActivityResumeLambda(this, 1)
            )
        }
    }

    /**
     * Starts a consent-status update on the controller's worker executor. onReady is also wrapped
     * in MultiTaskCallback as the update's callback. onCreate passes false; onResume passes true,
     * which first clears pendingSettingsReset.
     */
    fun requestConsent(resetSettings: Boolean) {
        if (resetSettings) pendingSettingsReset = false
        val onReady = ActivityResumeLambda(this, 2)
        val params = RequestParameters(0)
        val consentController = ConsentController.getInstance(this)
        // The form is unwrapped from the controller's lazy form state; either cast throws
        // ClassCastException if the stored objects have other types. It is then kept in
        // AppUtils.consentForm, where the availability check below reads it.
        val form = (consentController.formState as LazyProvider).get() as ConsentForm
        AppUtils.consentForm = form
        val onUpdated = MultiTaskCallback(0, this, onReady)
        val listener = StatusListener(5)
        // Mark the update as requested, then run it on the controller's executor
        synchronized(form.lock) {
            // Written under form.lock so that other threads synchronizing on the same lock see the
            // flag.
            form.updateRequested = true
        }
        val controller = form.controller
        val task = UpdateTask(controller, this, params, onUpdated, listener)
        (controller.executor as WorkerExecutor).execute(task)
        // If the form is already available, onReady runs now without waiting for the update task,
        // with ready set before it runs.
        if (AppUtils.consentForm.isAvailable()) {
            AppUtils.ready = true
            onReady.invoke()
        }
    }

    /**
     * The theme is set before setContentView so the inflated layout picks it up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the launcher starts this activity into a task that already has activities below it,
        // this copy closes itself at once and skips all setup, so the existing task shows instead.
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action == Intent.ACTION_MAIN) {
            finish()
            return
        }
        // Only non-tablet resource sets release the orientation to unspecified; on tablets the
        // orientation is left as it is.
        if (!resources.getBoolean(R.bool.tablet))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setTheme(R.style.AppThemeBlack)
        AppUi.loadThemeColors(this)
        setContentView(R.layout.act_nb)
        val decor: View? = window?.decorView
        // Runs only on API 26 and above, and only when the window and its decor view exist.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O && decor!=null) {
            Api26ViewSetup.configure(decor)
        }
        requestConsent(false)
        // helpOpenedTime starts the MINIMUM_HELP_TIME window in which onKeyUp ignores Back;
        // lastPauseTime starts onResume's 30-minute clock.
        helpOpenedTime = System.currentTimeMillis()
        lastPauseTime = System.currentTimeMillis()
        // Runs only when the activity is re-created from saved state; a fresh start skips it.
        if (savedInstanceState != null) {
            AppUtils.clearFragments(this, true)
        }
        // Queues action 1 without arming it: onResume navigates only once isPendingAction is true,
        // and then it resets pendingAction to 0 so the navigation happens once.
        pendingAction = 1
        isPendingAction = false
        // The as? cast yields null when no fragment is tagged "LobbyFragment" or it is not a
        // RateAppFragment, so DelayedTask may receive null. The task runs on its own thread, off
        // the main thread.
        Thread(
            DelayedTask(
                0,
                supportFragmentManager.findFragmentByTag("LobbyFragment") as? RateAppFragment,
                this
            )
        ).start()

        // Record first/last launch time and version; on the first launch run the callback
        computeFirstLaunchState(ActivityResumeLambda(this, 3))
        loadAds()
    }

    /**
     * isFinishing is false during a configuration change, so adsInitStarted is cleared only when
     * the activity is really going away.
     */
    override fun onDestroy() {
        if (isFinishing) {
            AppUtils.adsInitStarted = false
        }
        super.onDestroy()
    }

    /**
     * Back is handled in this order: a visible help fragment pops, then a visible game fragment
     * asks to quit, then a visible info fragment pops. Otherwise the time rules below apply. Back
     * returns false in every branch.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val minimumHelpTime = helpOpenedTime
            val helpFragment =
                supportFragmentManager.findFragmentByTag("HelpFragment") as? ConsentFragment
            val gameFragment =
                supportFragmentManager.findFragmentByTag("GameFragment") as? MastermindFragment
            val infoFragment =
                supportFragmentManager.findFragmentByTag("AppInfoFragment") as? AboutFragment
            if (helpFragment != null && helpFragment.isVisible) {
                val parentFragmentManager = helpFragment.parentFragmentManager
                parentFragmentManager.popBackStack()
            } else if (gameFragment != null && gameFragment.isVisible) {
                gameFragment.showQuitDialog()
            } else if (infoFragment != null && infoFragment.isVisible) {
                val parentFragmentManager = infoFragment.parentFragmentManager
                parentFragmentManager.popBackStack()
            } else if (System.currentTimeMillis() - minimumHelpTime < MINIMUM_HELP_TIME) {
            } else {
                val currentTime = System.currentTimeMillis()
                // Two presses less than 2000 ms apart exit. For example, a press at t=10000
                // records the time, and a press at t=11500 (1500 < 2000) calls finishAffinity. A
                // press at t=12500 instead would start over with a new hint.
                if (currentTime - lastBackPressTime < MINIMUM_BACK_PRESS_INTERVAL) {
                    finishAffinity()
                } else {
                    val message = getString(R.string.back_press_again) ?: ""
                    if (message.isNotEmpty()) {
                        val toastTime = System.currentTimeMillis()
                        // The shared AppUtils.lastToastTime limits the hint to one toast per 2000
                        // ms, even if presses come faster.
                        if (AppUtils.lastToastTime + 2000L < toastTime) {
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                            AppUtils.lastToastTime = toastTime
                        }
                    }
                    // Recorded even when the toast was throttled, so the next press is measured
                    // from this one.
                    lastBackPressTime = currentTime
                    AppUtils.clearFragments(this, false)
                }
            }
            return false
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Set by loadAds and read by onPause; with wasPaused it decides resumedAfterPause.
     */
    var adsRequested = false
    var resumedAfterPause = false
    /**
     * onResume calls loadAds on every resume while this is false.
     */
    var rootCheckDone = false
    override fun onPause() {
        // onResume compares against this to decide whether 30 minutes have passed in the
        // background.
        lastPauseTime = System.currentTimeMillis()
        if (wasPaused && adsRequested) {
            resumedAfterPause = true
        }
        // On a real finish, the shared AdManager state is reset: no ad, no loading or showing
        // flags, zero timers and no cooldown key. A new activity then starts from scratch.
        if (isFinishing) {
            AdManager.interstitialAd = null
            AdManager.adLoading = false
            AdManager.adShowing = false
            AdManager.lastLoadTime = 0L
            AdManager.lastShowTime = 0L
            AdManager.cooldownPrefKey = null
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // loadAds is called after at least 30 minutes (1,800,000 ms) since the last pause, or
        // while rootCheckDone is false. Its own adsRequested guard still decides whether a fetch
        // happens.
        if (System.currentTimeMillis() >= lastPauseTime + TimeUnit.MINUTES.toMillis(30) || !rootCheckDone) {
            loadAds()
        }
        // Limits this block to once per 3 minutes (180000 ms). The first resume only starts the
        // clock (onCreate has just requested consent); later ones request consent again.
        if (System.currentTimeMillis() >= lastRootCheckTime + TimeUnit.MINUTES.toMillis(3)) {
            if (lastRootCheckTime > 0L) {
                requestConsent(true)
            }
            lastRootCheckTime = System.currentTimeMillis()
        }

        // Check rooting
        var isRooted = false
        // Locations of su binaries and superuser packages, used by the path check below.
        val paths = arrayOf(
            "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/system/app/SuperUser.apk",
            "/system/app/Superuser.apk"
        )
        // Method 1: Check su command
        try {
            // exec throws when no su binary can be started; a successful start counts as rooted.
            // The started su is not needed: it is destroyed at once, which closes its streams.
            Runtime.getRuntime().exec("su").destroy()
            isRooted = true
        } catch (e: Exception) {
        }

        // Method 2: Check build tags
        if (!isRooted && Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            // Build.TAGS containing "test-keys" means the system image was signed with test keys,
            // and that alone counts as rooted here.
            isRooted = true
        }

        // Method 3: Check path
        if (!isRooted) {
            // A path counts only if it exists and is a regular file, so a directory with the same
            // name does not match. The loop stops at the first match.
            for (p in paths) if (File(p).exists() && File(p).isFile) {
                isRooted = true
                break
            }
        }
        // When root is found, the queued navigation is skipped on this resume. The dialog cannot
        // be cancelled, so only its OK button, which runs ActivityStartLambda variant 2, dismisses
        // it.
        if (isRooted) {
            val dialog = AppUtils.buildMessageDialog(this)
            dialog.applyCancelable(false, false)
            dialog.setTitleRes(R.string.INFO_DETECT_ROOT_TITLE)
            // Requires the dialog to have a context already; the !! throws otherwise.
            dialog.setMessage(dialog.context!!.getString(R.string.INFO_DETECT_ROOT_INFO))
            dialog.setNeutralButtonRes(android.R.string.ok, ActivityStartLambda(this, 2))
            dialog.showDialog(supportFragmentManager)
        } else {
            // Navigation runs only when armed, and only for a non-zero action. The action is
            // cleared before navigating, so one queued action runs once.
            if (isPendingAction) {
                val queuedAction: Int = pendingAction
                if (queuedAction != 0) {
                    pendingAction = 0
                    AppUtils.navigateTo(this, queuedAction)
                }
            }
        }
    }

    /**
     * Reads the installed version code and the stored first-run time. If App_Execute_First is
     * missing, cannot be parsed or is 0, the launch counts as new: the current time is stored and
     * action runs. Every call then stores App_Execute_Last and App_Version_Last, and all edits are
     * applied together at the end.
     */
    private fun computeFirstLaunchState(action: ActivityResumeLambda) {
        val preferences = PrefsReader.getPreferences(applicationContext)
        val preferencesEditor = preferences.edit()
        val manager = packageManager
        var packageInfo: PackageInfo? = null
        // On API 33 and above the flags come from PackageFlags; older levels pass 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (manager != null) {
                packageInfo = manager.getPackageInfo(packageName, PackageFlags.packageInfoFlags())
            }
        } else if (manager != null) {
            packageInfo = manager.getPackageInfo(packageName, 0)
        }
        // Stays 1 when no package info could be read.
        var versionCode: Long = 1
        if (packageInfo != null) {
            // The long version code is used from API 28; older levels widen the int versionCode.
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageInfoCompat.getLongVersionCode(packageInfo) else packageInfo.versionCode.toLong()
        }
        var lastVersion = ""
        try {
            lastVersion = preferences.getString("App_Version_Last", "") ?: ""
        } catch (e: java.lang.Exception) {
        }
        try {
            java.lang.Long.parseLong(lastVersion)
        } catch (e: java.lang.Exception) {
        }
        val currentTime = System.currentTimeMillis()
        var firstExecutedTime = ""
        try {
            firstExecutedTime =
                preferences.getString("App_Execute_First", "") ?: ""
        } catch (e: java.lang.Exception) {
        }
        var isNewVersion: Boolean
        try {
            // For example, "" makes valueOf throw NumberFormatException, so isNewVersion is true.
            // "12345" gives false, and "0" gives true.
            val firstTime = java.lang.Long.valueOf(firstExecutedTime)
            isNewVersion = firstTime == 0L
        } catch (e: java.lang.Exception) {
            isNewVersion = true
        }

        if (isNewVersion) {
            preferencesEditor.putString(
                "App_Execute_First",
                java.lang.Long.toString(currentTime)
            )
            // Runs before apply() below, so while action runs the stored App_Execute_First still
            // holds the old value.
            action.invoke()
        }
        preferencesEditor
            .putString("App_Execute_Last", java.lang.Long.toString(currentTime))
            .putString("App_Version_Last", java.lang.Long.toString(versionCode))
            .apply()
    }

    /**
     * 0 means consent has not yet been timed by onResume, so the first qualifying resume only
     * records the time.
     */
    var lastRootCheckTime: Long = 0
    var lastBackPressTime: Long = 0
    var helpOpenedTime: Long = 0
    var lastPauseTime: Long = 0
    @JvmField var pendingAction: Int = 0
    @JvmField var isPendingAction: Boolean = false
    var wasPaused: Boolean = false

    companion object {
        const val DEFAULT_STATE: Int = 0
        /**
         * In milliseconds, measured from helpOpenedTime.
         */
        const val MINIMUM_HELP_TIME: Long = 1500
        /**
         * In milliseconds: the largest gap between two Back presses that still exits.
         */
        const val MINIMUM_BACK_PRESS_INTERVAL: Long = 2000
    }
}
