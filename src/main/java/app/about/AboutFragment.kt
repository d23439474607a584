/*
 * Builds the About screen. onAttach stores the context, onCreateView inflates the layout, and
 * onViewCreated sets the action bar title and up navigation before setupViews fills in the
 * version, a date, and the privacy, support and credits links. setupViews also runs again from
 * onConfigurationChanged through AppUi, so it rebinds every view field and reapplies colors on
 * each call. Each tappable view gets an ActionClickListener2 holding this fragment and its own
 * index from 0 to 5.
 */
package app.about

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import app.crypto.CipherHelper
import com.braleria.numbb.R
import compat.PackageFlags
import consent.ConsentController

import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AboutFragment : Fragment() {
    /**
     * Set in onAttach; setupViews dereferences it with !!, so setupViews must not run before the
     * fragment is attached.
     */
    @JvmField var context: Context? = null
    private var versionText: TextView? = null
    private var dateText: TextView? = null
    private var regionText: TextView? = null
    private var privacyText: TextView? = null
    private var supportText: TextView? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The callback rebuilds the views from the current root, which needs a created view
        // because requireView throws otherwise.
        AppUi.onNightModeChanged(context, newConfig) { setupViews(requireView()) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_about, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (context as? AppCompatActivity)?.supportActionBar?.apply {
            setTitle(R.string.screen_about)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        setupViews(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        this.context = context
    }

    fun setupViews(root: View) {
        val coordinator = root.findViewById<CoordinatorLayout>(R.id.coordinator)
        coordinator.setBackgroundColor(AppUi.colorPrimary)

        val backButton = root.findViewById<ImageView>(R.id.backButton)
        backButton.setOnClickListener(ActionClickListener2(this, 0))

        versionText = root.findViewById<TextView>(R.id.versionText).apply {
            setTextColor(AppUi.colorSecondary)
        }
        // The template is filled by a literal replace of "%s", not by String.format, so any other
        // placeholder in it stays as written.
        val versionTemplate = context!!.getString(R.string.about_version_2)
        val packageManager = context!!.packageManager
        // API 33 and later take the flags-object overload of getPackageInfo; older releases take
        // the int overload with no flags.
        val versionName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager?.getPackageInfo(context!!.packageName, PackageFlags.packageInfoFlags())?.versionName
        } else {
            packageManager?.getPackageInfo(context!!.packageName, 0)?.versionName
        }
        // A null versionName, from a missing package info or an unset name, shows as "1.0.0".
        versionText?.text = versionTemplate.replace("%s", versionName ?: "1.0.0")

        versionText?.setOnClickListener(ActionClickListener2(this, 1))

        dateText = root.findViewById<TextView>(R.id.dateText).apply {
            setTextColor(AppUi.colorTertiary)
        }
        val store = ConsentController()
        // The decrypted text is split on '-' into year, month and day. The defaults 1970, 1 and 1
        // are passed for each field, and the month is lowered by one because Calendar months start
        // at zero: a month field of 3 becomes 2, which Calendar reads as March.
        dateText?.text = AppUi.splitFields(CipherHelper(3).decrypt(null, store.decryptString(3, AppUtils.offsetTable)), '-', true).let {
            Calendar.getInstance().apply {
                set(AppUi.parseIntOrDefault(it[0], 1970), AppUi.parseIntOrDefault(it[1], 1) - 1, AppUi.parseIntOrDefault(it[2], 1))
            }
        }.let {
            // The date is formatted in the medium style of the device's default locale.
            DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(it.timeInMillis))
        }
        dateText?.setOnClickListener(ActionClickListener2(this, 2))

        privacyText = root.findViewById<TextView>(R.id.privacyText).apply {
            setTextColor(AppUi.colorSecondary)
        }
        privacyText?.text = AppUi.underlineHtml(context!!.getString(R.string.about_privacy_policy))
        privacyText?.setOnClickListener(ActionClickListener2(this, 3))
        // INVISIBLE keeps the link's layout space while hiding it; the same applies to the support
        // link below.
        privacyText?.visibility = View.INVISIBLE

        supportText = root.findViewById<TextView>(R.id.supportText).apply {
            setTextColor(AppUi.colorSecondary)
        }
        supportText?.text = AppUi.underlineHtml(context!!.getString(R.string.about_support))
        supportText?.setOnClickListener(ActionClickListener2(this, 4))
        supportText?.visibility = View.INVISIBLE

        // A missing telephony service or a null country code compares unequal to "US", so those
        // devices get about_credits2.
        val isRegionUS = (context!!.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkCountryIso?.uppercase(Locale.US) == "US"
        regionText = root.findViewById<TextView>(R.id.regionText).apply {
            setTextColor(AppUi.colorSecondary)
        }
        regionText?.text = AppUi.underlineHtml(getString(if (isRegionUS) R.string.about_credits else R.string.about_credits2))
        regionText?.setOnClickListener(ActionClickListener2(this, 5))
    }
}
