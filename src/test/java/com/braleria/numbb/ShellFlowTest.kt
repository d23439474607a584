/*
 * Drives the activity from a launcher start through the lobby's buttons and checks where each
 * leads: help and about, the install-check and update dialogs, share and store intents, theme
 * changes by long press, the version dialog, the lobby's Back handling and the root warning. Each
 * test launches through TestSupport. Each test then tears its controller down and resets the
 * global night mode. The helpers click by view id, send Back as a key-up, test fragment visibility
 * by tag and read MessageDialogFragment views. Each helper idles the main looper after acting, so
 * posted work and fragment transactions finish before the asserts.
 */
package com.braleria.numbb

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import app.about.AppUi
import app.about.AppUtils
import app.about.MessageDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import prefs.PrefsReader

/** The shell's jobs from the launcher start: lobby buttons, help, about, Back, dialogs. */
@RunWith(RobolectricTestRunner::class)
class ShellFlowTest {
    private lateinit var activity: ActivityNB
    private lateinit var controller: ActivityController<ActivityNB>

    /**
     * Zeroing the stored toast time keeps a toast time left by an earlier test from affecting
     * whether this test's toasts appear.
     */
    @Before fun reset() { AppUtils.lastToastTime = 0 }
    // A live activity of an earlier test would also take the next night-mode switch.
    @After fun tearDown() { controller.pause().stop().destroy(); AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) }

    private fun start() { controller = TestSupport.launch(); activity = controller.get() }
    private fun click(id: Int) { activity.findViewById<View>(id).performClick(); TestSupport.idle() }
    /**
     * Back goes straight to onKeyUp rather than through dispatchKeyEvent, so only the activity's
     * own key-up handling is exercised.
     */
    private fun back() { activity.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); TestSupport.idle() }
    private fun shown(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag)?.isVisible == true
    private fun dialogs() = activity.supportFragmentManager.fragments.filterIsInstance<MessageDialogFragment>()
    /**
     * single() fails when there is no MessageDialogFragment or more than one, and the dialog it
     * finds must also be showing.
     */
    private fun dialog() = dialogs().single().also { assertTrue(it.dialog!!.isShowing) }
    private fun text(d: MessageDialogFragment, id: Int) = d.requireView().findViewById<TextView>(id).text.toString()
    private fun press(d: MessageDialogFragment, id: Int) { d.requireView().findViewById<View>(id).performClick(); TestSupport.idle() }
    /**
     * Takes the next intent the activity started and removes it from Robolectric's record, so
     * repeated calls return later intents.
     */
    private fun nextIntent(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun lobbyToHelpToAboutAndBackToTheLobby() {
        start()
        // rateNever is the lobby's Help button. On the help screen, cancel returns to the lobby
        // and confirm opens the about screen.
        click(R.id.rateNever)
        assertTrue(shown("HelpFragment"))
        assertEquals(activity.getString(R.string.setting_consent), activity.findViewById<TextView>(R.id.textTitle).text)
        click(R.id.buttonCancel)
        assertTrue(shown("LobbyFragment"))
        click(R.id.rateNever)
        click(R.id.buttonConfirm)
        assertTrue(shown("AppInfoFragment"))
        assertEquals("Version 1.0.0", activity.findViewById<TextView>(R.id.versionText).text.toString())
        // Privacy and support texts are laid out but invisible; regionText remains clickable and
        // starts a view intent for its page.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.privacyText).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.supportText).visibility)
        click(R.id.regionText)
        assertEquals("http://www.vendor.example/asset/opt-out-of-ads-personalization.html", nextIntent().dataString)
        // Two Back presses step back from about through help to the lobby without finishing the
        // activity.
        back()
        assertTrue(shown("HelpFragment"))
        back()
        assertTrue(shown("LobbyFragment"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun startFailsTheInstallCheckWithAForcedUpdateWhoseCancelClosesTheApp() {
        start()
        // Latest version older than the installed one: no update prompt, straight to the check.
        PrefsReader.getPreferences(activity).edit().putString("fbconfig_and_version_latest", "0").commit()
        // rateRemind is Start. Because the stored latest version is below the installed one, no
        // update prompt appears, and the install check shows its forced dialog, which cannot be
        // cancelled, instead of the game.
        click(R.id.rateRemind)
        val forced = dialog()
        assertEquals(activity.getString(R.string.InMobi_NewVersionDialog_Title), text(forced, R.id.title))
        assertFalse(shadowOf(forced.dialog!!).isCancelable)
        assertFalse(shown("GameFragment"))
        // The forced dialog's neutral button finishes the activity and never opens the game.
        press(forced, R.id.button_neutral)
        assertTrue(activity.isFinishing)
        assertFalse(shown("GameFragment"))
    }

    @Test
    fun updateDialogForANewerVersionOpensTheStoreOrContinuesOnCancel() {
        start()
        // A latest version of 2 is above the installed one, so Start shows the update dialog
        // before anything else.
        PrefsReader.getPreferences(activity).edit().putString("fbconfig_and_version_latest", "2").commit()
        click(R.id.rateRemind)
        press(dialog(), R.id.button_positive)
        assertEquals("market", nextIntent().data!!.scheme)
        // The positive button closes the dialog after starting a market intent.
        assertTrue(dialogs().isEmpty())
        // Shown at most once per interval; the forced dialog of the install check is next.
        PrefsReader.getPreferences(activity).edit().remove("UpdateDialog_LastShowTime").commit()
        click(R.id.rateRemind)
        val update = dialog()
        // Cancelling the update with the neutral button moves on to the install check, which shows
        // a different dialog while the app keeps running.
        press(update, R.id.button_neutral)
        assertTrue(dialog() !== update)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun shareAndStoreIntents() {
        start()
        // rateNow is Share. It starts a chooser titled with the share string, wrapping a
        // plain-text send intent whose text contains the share text.
        click(R.id.rateNow)
        val chooser = nextIntent()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(activity.getString(R.string.share_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "text/plain", send.action to send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(activity.getString(R.string.share_text)))
        // rateFeedback is More; it opens a market search view intent.
        click(R.id.rateFeedback)
        val store = nextIntent()
        assertEquals(Intent.ACTION_VIEW to "market://search?q=pub:\"Example Studio\"", store.action to store.dataString)
    }

    @Test
    fun longPressSwitchesTheThemeAndTheLobbyRebindsItsColours() {
        start()
        val root = activity.findViewById<View>(R.id.rateRoot)
        val dayColor = (root.background as ColorDrawable).color
        // Long-pressing rateNow selects dark. This stores the mode, sets the global night mode and
        // AppUi's night mask, and rebinds the lobby background to AppUi.colorPrimary, which
        // differs from the day colour read before.
        assertTrue(activity.findViewById<View>(R.id.rateNow).performLongClick())
        TestSupport.idle()
        assertEquals("dark", PrefsReader.getPreferences(activity).getString("iqbaseball_theme_darkmode", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(Configuration.UI_MODE_NIGHT_YES, AppUi.nightModeMask)
        val nightColor = (activity.findViewById<View>(R.id.rateRoot).background as ColorDrawable).color
        assertTrue(nightColor == AppUi.colorPrimary && nightColor != dayColor)
        // rateNever selects light and rateFeedback selects system; after the last one, the global
        // mode follows the system again.
        for ((id, mode) in listOf(R.id.rateNever to "light", R.id.rateFeedback to "system")) {
            activity.findViewById<View>(id).performLongClick()
            assertEquals(mode, PrefsReader.getPreferences(activity).getString("iqbaseball_theme_darkmode", null))
        }
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp")
    fun versionDialogListsTheChangesAndOpensTheStore() {
        start()
        // Opens the screen holding versionText directly instead of going through the help screen.
        AppUtils.navigateTo(activity, 930)
        TestSupport.idle()
        click(R.id.versionText)
        val d = dialog()
        // A screen whose shorter side is over 480 dp gives the dialog 80% of the width.
        assertEquals(480, d.dialog!!.window!!.attributes.width)
        // The dialog text is the version header followed by one change per line; the positive
        // button shows the update-and-restart string.
        assertEquals("[Version 1.0.0]\nNew countdown before a new game\nDark mode by long-pressing a lobby button", text(d, R.id.text))
        assertEquals(activity.getString(R.string.sas_update_and_restart), text(d, R.id.button_positive))
        press(d, R.id.button_positive)
        assertTrue(dialogs().isEmpty())
        assertEquals("market", nextIntent().data!!.scheme)
    }

    @Test
    fun lobbyBackIgnoredAtFirstThenToastThenExit() {
        val before = System.currentTimeMillis()
        start()
        // The launch sets helpOpenedTime. Setting it to now makes the first Back at the lobby be
        // ignored, with no toast, because MINIMUM_HELP_TIME has not yet passed.
        assertTrue(activity.helpOpenedTime in before..System.currentTimeMillis())
        activity.helpOpenedTime = System.currentTimeMillis()
        back()
        assertNull(ShadowToast.getTextOfLatestToast())
        // Moving the time back by the minimum lets Back through: the first press shows the
        // press-again toast and the second finishes the activity.
        activity.helpOpenedTime -= ActivityNB.MINIMUM_HELP_TIME
        back()
        assertEquals(activity.getString(R.string.back_press_again), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rootedDeviceGetsANonCancelableWarningWhoseOkClosesTheApp() {
        // Build tags that contain test-keys make the launch show the root warning.
        ShadowBuild.setTags("release-keys test-keys")
        start()
        val d = dialog()
        assertEquals(activity.getString(R.string.INFO_DETECT_ROOT_TITLE), text(d, R.id.title))
        assertFalse(shadowOf(d.dialog!!).isCancelable)
        // Back on the dialog leaves it showing because it cannot be cancelled; only its neutral
        // button closes the app.
        d.dialog!!.onBackPressed()
        TestSupport.idle()
        assertTrue(d.dialog!!.isShowing)
        press(d, R.id.button_neutral)
        assertTrue(activity.isFinishing)
    }
}
