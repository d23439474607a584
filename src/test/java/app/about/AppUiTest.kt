/*
 * Checks the stateless helpers and static style fields of AppUi and AppUtils under Robolectric
 * with a plain Application, so no activity is started. Text helpers, random numbers and button
 * backgrounds are tested against colours written directly into AppUi's static fields. The theme
 * tests write preferences, switch the default night mode, and load colours from contexts whose
 * uiMode night bits are forced. AppUi keeps its colours, corner radius and night mask in static
 * fields, so values set by one test stay visible to the next.
 */
package app.about

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.style.UnderlineSpan
import android.view.ContextThemeWrapper
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.braleria.numbb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import prefs.PrefsReader

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUiTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Each array holds a single state attribute and is used to select one entry of a
     * StateListDrawable.
     */
    private val pressed = intArrayOf(android.R.attr.state_pressed)
    private val selected = intArrayOf(android.R.attr.state_selected)
    private val focused = intArrayOf(android.R.attr.state_focused)

    /**
     * Switches the drawable to the given state and returns the first gradient colour of the entry
     * it selects. An empty array selects the default entry.
     */
    private fun colorIn(d: StateListDrawable, state: IntArray): Int {
        d.state = state
        return (d.current as GradientDrawable).colors!![0]
    }

    /**
     * Copies the app configuration, clears its night bits, sets the requested ones, and wraps the
     * result in the app theme so attribute colours resolve for that mode. For example, NIGHT_YES
     * replaces whatever night value the default configuration had.
     */
    private fun themed(night: Int): Context {
        val cfg = Configuration(app.resources.configuration)
        cfg.uiMode = (cfg.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or night
        return ContextThemeWrapper(app.createConfigurationContext(cfg), R.style.AppThemeBlack)
    }

    /**
     * parseIntOrDefault returns the default for null or for text that is not a whole number.
     * decodeBase64 returns UTF-8 text and throws on a five-character input. dpToPx with a null
     * context scales by 3, so 10 dp gives 30 px.
     */
    @Test
    fun textHelpersParseDecodeAndUnderline() {
        assertEquals(12, AppUi.parseIntOrDefault("12", 0))
        assertEquals(7, AppUi.parseIntOrDefault("12a", 7))
        assertEquals(5, AppUi.parseIntOrDefault(null, 5))
        assertEquals("héllo", AppUi.decodeBase64("aMOpbGxv"))
        assertThrows(IllegalArgumentException::class.java) { AppUi.decodeBase64("abcde") }
        assertEquals(30f, AppUi.dpToPx(null, 10f), 0f)
        // HTML tags are stripped, and a single underline span covers the whole result: 0 to 6 for
        // "Hi you".
        val underlined = AppUi.underlineHtml("Hi <b>you</b>")
        assertEquals("Hi you", underlined.toString())
        val span = underlined.getSpans(0, underlined.length, UnderlineSpan::class.java).single()
        assertEquals(0 to 6, underlined.getSpanStart(span) to underlined.getSpanEnd(span))
    }

    /**
     * 8000 draws over 0..3 should give about 2000 each; the 1700..2300 band allows for chance
     * spread. A bound of 0 always gives 0, and a negative bound throws NoSuchElementException.
     */
    @Test
    fun randomIntIsUniformOverZeroToBoundInclusive() {
        val counts = IntArray(4)
        repeat(8000) { counts[AppUi.randomInt(3)]++ }
        counts.forEach { assertTrue(counts.joinToString(), it in 1700..2300) }
        assertEquals(0, AppUi.randomInt(0))
        assertThrows(NoSuchElementException::class.java) { AppUi.randomInt(-1) }
    }

    /**
     * With highlight null, the pressed and selected entries use the start colour and the default
     * entry uses the end colour. true shows the start colour even when unpressed, and false shows
     * the end colour even when pressed. In every case the view's padding is cleared to zero.
     */
    @Test
    fun buttonBackgroundsFollowStatesOrHighlight() {
        AppUi.colorGradientStart = 0xFF112233.toInt()
        AppUi.colorGradientEnd = 0xFF445566.toInt()
        AppUi.cornerRadius = 7
        val v = View(app).apply { setPadding(4, 4, 4, 4) }
        AppUi.applyButtonBackground(v, null)
        val d = v.background as StateListDrawable
        assertEquals(listOf(0xFF112233.toInt(), 0xFF112233.toInt(), 0xFF445566.toInt()), listOf(pressed, selected, IntArray(0)).map { colorIn(d, it) })
        assertEquals(7f, (d.current as GradientDrawable).cornerRadius, 0f)
        assertEquals(listOf(0, 0, 0, 0), listOf(v.paddingStart, v.paddingTop, v.paddingEnd, v.paddingBottom))
        AppUi.applyButtonBackground(v, true)
        assertEquals(0xFF112233.toInt(), colorIn(v.background as StateListDrawable, IntArray(0)))
        AppUi.applyButtonBackground(v, false)
        assertEquals(0xFF445566.toInt(), colorIn(v.background as StateListDrawable, pressed))

        // Style 0 uses one fixed light colour for pressed, selected and focused, and white (-1)
        // otherwise. The corner radius comes from the corner dimension, or is 9 px when the
        // context is null.
        val b = AppUtils.createButtonBackground(app, 0)
        assertEquals(listOf(0xFFF2F4FF.toInt(), 0xFFF2F4FF.toInt(), 0xFFF2F4FF.toInt(), -1), listOf(pressed, selected, focused, IntArray(0)).map { colorIn(b, it) })
        assertEquals(app.resources.getDimensionPixelSize(R.dimen.SAT_ari_corner).toFloat(), (b.current as GradientDrawable).cornerRadius, 0f)
        assertEquals(9f, (AppUtils.createButtonBackground(null, 0).current as GradientDrawable).cornerRadius, 0f)
    }

    /**
     * applyThemeMode stores the chosen mode only when its second argument is true. In both calls
     * the default night mode ends at 2, which is AppCompatDelegate.MODE_NIGHT_YES.
     */
    @Test
    fun themeModeIsStoredAndApplied() {
        val prefs = PrefsReader.getPreferences(app)
        prefs.edit().putString("iqbaseball_theme_darkmode", "light").commit()
        AppUi.applyThemeMode(app, false, "dark")
        assertEquals("light", prefs.getString("iqbaseball_theme_darkmode", null))
        assertEquals(2, AppCompatDelegate.getDefaultNightMode())
        AppUi.applyThemeMode(app, true, "blue")
        assertEquals("blue", prefs.getString("iqbaseball_theme_darkmode", null))
        assertEquals(2, AppCompatDelegate.getDefaultNightMode())
    }

    /**
     * loadThemeColors records the context's night bits and fills the static colours from the
     * theme. onNightModeChanged calls back, and reloads, only when the new configuration's night
     * bits differ from the stored mask.
     */
    @Test
    fun themeColorsReloadOnlyWhenNightBitsChange() {
        val day = themed(Configuration.UI_MODE_NIGHT_NO)
        AppUi.loadThemeColors(day)
        assertEquals(Configuration.UI_MODE_NIGHT_NO, AppUi.nightModeMask)
        assertEquals(
            listOf(0xFFF4F4F4, 0xFF202020, 0xFF606060, 0xFFDCDCDC, 0xFF9DB5F0, 0xFF202020, 0xFF2E7D32, 0xFFC62828, 0xFF1565C0).map { it.toInt() },
            listOf(AppUi.colorPrimary, AppUi.colorSecondary, AppUi.colorTertiary, AppUi.colorGradientEnd, AppUi.colorGradientStart,
                AppUi.textColorPrimary, AppUi.colorHighlight, AppUi.textColorSecondary, AppUi.textColorTertiary))
        assertEquals(app.resources.getDimensionPixelSize(R.dimen.SAT_ari_corner), AppUi.cornerRadius)

        var calls = 0
        // Flips only the UI type bits and leaves the night bits as they are, so no reload is
        // expected.
        val otherBits = Configuration(day.resources.configuration).apply { uiMode = uiMode xor Configuration.UI_MODE_TYPE_MASK }
        AppUi.onNightModeChanged(day, otherBits, { calls++ })
        assertEquals(0, calls)
        val night = themed(Configuration.UI_MODE_NIGHT_YES)
        AppUi.onNightModeChanged(night, night.resources.configuration, { calls++ })
        // The second, identical night configuration finds the mask already updated, so calls stays
        // at 1.
        AppUi.onNightModeChanged(night, night.resources.configuration, { calls++ })
        assertEquals(1, calls)
        assertEquals(0xFF121212.toInt(), AppUi.colorPrimary)
    }
}
