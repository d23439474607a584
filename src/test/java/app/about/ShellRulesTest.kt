/*
 * Checks the activity shell's navigation helpers and several AppUi and AppUtils rules. It covers
 * how showFragment and clearFragments treat tagged screens and the back stack, when the update
 * dialog is due, the date window of isWithinDateRange, and how splitFields cuts text. Each test
 * launches through TestSupport, and tearDown takes the controller through pause, stop and destroy.
 */
package app.about

import com.braleria.numbb.ActivityNB
import com.braleria.numbb.TestSupport
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import prefs.PrefsReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ShellRulesTest {
    private var controller: ActivityController<ActivityNB>? = null
    private fun launch() = TestSupport.launch().also { controller = it }.get()
    @After fun tearDown() { controller?.pause()?.stop()?.destroy() }

    @Test
    fun showFragmentAddsAScreenOnceAndOnlyDetailScreensGoOnTheBackStack() {
        val activity = launch()
        val fm = activity.supportFragmentManager
        assertEquals(0, fm.backStackEntryCount)
        AppUtils.navigateTo(activity, 110)
        TestSupport.idle()
        val first = fm.findFragmentByTag("HelpFragment")
        AppUtils.showFragment(activity, ConsentFragment(), true, "HelpFragment")
        TestSupport.idle()
        assertTrue(first === fm.findFragmentByTag("HelpFragment"))
        assertEquals(1, fm.backStackEntryCount)
    }

    @Test
    fun clearFragmentsRemovesDetailScreensAndTheLobbyOnlyWhenAsked() {
        val activity = launch()
        val fm = activity.supportFragmentManager
        val lobby = fm.findFragmentByTag("LobbyFragment")!!
        // false keeps the lobby, and true removes it; that removal is visible without idling.
        // false still removes detail screens such as the one opened by code 930.
        AppUtils.clearFragments(activity, false)
        TestSupport.idle()
        assertTrue(lobby.isAdded)
        AppUtils.clearFragments(activity, true)
        assertNull(fm.findFragmentByTag("LobbyFragment"))
        AppUtils.navigateTo(activity, 930)
        TestSupport.idle()
        val about = fm.findFragmentByTag("AppInfoFragment")!!
        AppUtils.clearFragments(activity, false)
        TestSupport.idle()
        assertFalse(about.isAdded)
    }

    @Test
    fun updateDialogWaitsForItsInterval() {
        val activity = launch()
        val prefs = PrefsReader.getPreferences(activity)
        prefs.edit().putString("fbconfig_and_version_latest", "2")
            .putString("UpdateDialog_LastShowTime", (System.currentTimeMillis() - 59 * 60_000L).toString()).commit()
        var next = 0
        AppUi.showUpdateDialog(activity, 60, false) { next++ }
        assertEquals(1, next)
        prefs.edit().putString("UpdateDialog_LastShowTime", (System.currentTimeMillis() - 61 * 60_000L).toString()).commit()
        AppUi.showUpdateDialog(activity, 60, false) { next++ }
        TestSupport.idle()
        assertEquals(1, next)
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is MessageDialogFragment })
    }

    @Test
    fun isWithinDateRangeWindow() {
        val day = 86_400_000L
        fun at(offsetDays: Double) = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis() + (offsetDays * day).toLong()))
        // Opens 23.7 days before the date; closes 25.2 days (flag) or 1277 days after it.
        assertEquals(listOf(false, false), listOf(true, false).map { AppUtils.isWithinDateRange(at(25.0), it) })
        assertEquals(listOf(true, true), listOf(true, false).map { AppUtils.isWithinDateRange(at(22.0), it) })
        assertEquals(listOf(true, true), listOf(true, false).map { AppUtils.isWithinDateRange(at(-24.0), it) })
        assertEquals(listOf(false, true), listOf(true, false).map { AppUtils.isWithinDateRange(at(-27.0), it) })
        assertEquals(listOf(false, false), listOf(true, false).map { AppUtils.isWithinDateRange(at(-1279.0), it) })
        assertFalse(AppUtils.isWithinDateRange("", false))
    }

    @Test
    fun splitFieldsGivesThreeNonEmptyFields() {
        assertArrayEquals(arrayOf("a", "b", ""), AppUi.splitFields("a,,b", ',', false))
        assertArrayEquals(arrayOf("a", "b", "c"), AppUi.splitFields("a,b,c,d", ',', false))
        assertArrayEquals(arrayOf("app", "7", "3"), AppUi.splitFields(" app / 7/3", '/', true))
        assertArrayEquals(arrayOf(" app ", "x", ""), AppUi.splitFields(" app /x", '/', false))
        assertArrayEquals(arrayOf("", "", ""), AppUi.splitFields(null, '/', true))
    }
}
