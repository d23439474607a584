/*
 * Shows a consent screen whose root, content area, title and two buttons are styled with AppUi
 * colors and backgrounds. The host context is captured in onAttach and later used by bindViews,
 * which onViewCreated calls after the layout is inflated, so the fragment must be attached before
 * its view is created. The two buttons send clicks through FragmentClickListener with indexes 0
 * and 1. On a configuration change, AppUi.onNightModeChanged receives a ViewActionLambda built
 * with index 2 and this fragment.
 */
package app.about

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.braleria.numbb.R

class ConsentFragment : Fragment() {

    /**
     * Set in onAttach; bindViews reads string resources through it, so it must be assigned before
     * the view is bound.
     */
    lateinit var hostContext: Context
    lateinit var titleView: TextView
    lateinit var confirmButton: Button
    lateinit var cancelButton: Button

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.hostContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_consent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    fun bindViews(view: View) {
        view.findViewById<LinearLayout>(R.id.dialogRoot).setBackgroundColor(AppUi.colorPrimary)
        AppUi.applyButtonBackground(view.findViewById<ScrollView>(R.id.dialogContentView), false)
        titleView = view.findViewById(R.id.textTitle)
        titleView.setTextColor(AppUi.colorSecondary)
        titleView.setText(hostContext.getString(R.string.setting_consent))
        confirmButton = view.findViewById(R.id.buttonConfirm)
        AppUi.applyButtonBackground(confirmButton, null)
        confirmButton.setTextColor(AppUi.colorSecondary)
        confirmButton.setText(hostContext.getString(R.string.consent_ok))
        confirmButton.setOnClickListener(FragmentClickListener(this, 0))
        // The cancel button gets no text here, unlike the title and the confirm button, which take
        // theirs from string resources.
        cancelButton = view.findViewById(R.id.buttonCancel)
        AppUi.applyButtonBackground(cancelButton, null)
        cancelButton.setTextColor(AppUi.colorSecondary)
        cancelButton.setOnClickListener(FragmentClickListener(this, 1))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUi.onNightModeChanged(hostContext, newConfig, ViewActionLambda(2, this))
    }
}
