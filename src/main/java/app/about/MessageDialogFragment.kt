/*
 * Builds a dialog with a title, a message or custom view, and up to three buttons, whose content
 * and styling can be set before or after its view exists. Each setter stores its value in a field
 * and applies it only to views already found. onCreateView inflates the layout and replays the
 * stored values through the same setters. Dismissal waits on the dismissed and pendingDismiss
 * flags until the fragment is added, and onStart sizes the window from the screen's smaller side
 * in dp.
 */
package app.about

import android.app.Activity
import android.content.Context
import android.graphics.Insets
import android.graphics.Rect
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowMetrics
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.braleria.numbb.R
import compat.Api26ViewSetup
import kotlin.math.max
import kotlin.math.min

class MessageDialogFragment : DialogFragment() {
    /**
     * Called with this fragment on the first onResume only, guarded by onShowInvoked.
     */
    @JvmField var onShowListener: AdActionLambda? = null
    var positiveListener: ((MessageDialogFragment) -> Any?)? = null
    var neutralListener: ((MessageDialogFragment) -> Any?)? = null
    var negativeListener: ActionLambda? = null
    /**
     * Must be set before setTitleRes, setOkButton, setNeutralButtonRes, a button style setter with
     * a background, or showDialog, since these dereference it with !!. showDialog also requires it
     * to be an Activity.
     */
    @JvmField
    var context: Context? = null
    @JvmField var titleView: TextView? = null
    @JvmField var titlePanel: LinearLayout? = null
    private var customPanel: FrameLayout? = null
    @JvmField var messageView: TextView? = null
    private var listView: ListView? = null
    private var positiveBackground: StateListDrawable? = null
    private var negativeBackground: StateListDrawable? = null
    private var neutralBackground: StateListDrawable? = null
    private var positiveButton: Button? = null
    private var negativeButton: Button? = null
    private var neutralButton: Button? = null
    @JvmField var buttonPanel: LinearLayout? = null
    @JvmField var customView: LinearLayoutCompat? = null
    /**
     * An empty button text hides that button. An empty title plus an empty message with no custom
     * view makes onResume dismiss the dialog.
     */
    private var title: CharSequence = ""
    @JvmField var message: CharSequence = ""
    private var positiveText: CharSequence = ""
    private var negativeText: CharSequence = ""
    private var neutralText: CharSequence = ""

    /**
     * onCreateView resets titlePanelColor, titleTextColor, messageColor and buttonPanelColor to
     * the companion defaults, so values assigned to them before the view exists are overwritten.
     */
    @JvmField var titlePanelColor: Int = MESSAGE_DIALOG_TITLE_PANEL_COLOR
    @JvmField var titleTextColor: Int = MESSAGE_DIALOG_TITLE_TEXT_COLOR
    private var dividerColor: Int = MESSAGE_DIALOG_DIVIDER_COLOR
    private var contentBackgroundColor: Int = MESSAGE_DIALOG_BACKGROUND_COLOR
    @JvmField var messageColor: Int = MESSAGE_DIALOG_MESSAGE_COLOR
    @JvmField var buttonPanelColor: Int = MESSAGE_DIALOG_BACKGROUND_COLOR
    private var neutralTextColor: Int = MESSAGE_DIALOG_BACKGROUND_COLOR
    private var positiveTextColor: Int = MESSAGE_DIALOG_BACKGROUND_COLOR
    private var negativeTextColor: Int = MESSAGE_DIALOG_BACKGROUND_COLOR

    private var cancelable = true
    private var canceledOnTouchOutside = true
    /**
     * pendingDismiss records a dismissal that could not run yet: either the fragment was not
     * added, or a custom view already had a parent. dismissed stops showDialog and makes every
     * onResume dismiss again.
     */
    private var pendingDismiss = false
    private var dismissed = false
    private var onShowInvoked = false

    companion object {
        private const val MESSAGE_DIALOG_TITLE_PANEL_COLOR = 0xffffffff.toInt()
        private const val MESSAGE_DIALOG_TITLE_TEXT_COLOR = 0xff000000.toInt()
        private const val MESSAGE_DIALOG_DIVIDER_COLOR = 0x30000000
        private const val MESSAGE_DIALOG_BACKGROUND_COLOR = 0xffffffff.toInt()
        private const val MESSAGE_DIALOG_MESSAGE_COLOR = 0xff000000.toInt()

        /**
         * Width tiers are chosen by the smaller screen side in dp; onStart picks a tier, then
         * applies that tier's pixel floor and screen-width fraction.
         */
        private const val MESSAGE_DIALOG_LAYOUT_LEVEL_0_MAX_WIDTH_DP = 360
        private const val MESSAGE_DIALOG_LAYOUT_LEVEL_1_MAX_WIDTH_DP = 480
        private const val MESSAGE_DIALOG_LAYOUT_LEVEL_1_MIN_WIDTH_PX = 352
        private const val MESSAGE_DIALOG_LAYOUT_LEVEL_1_WIDTH_PERCENT = 0.88f
        private const val MESSAGE_DIALOG_LAYOUT_LEVEL_2_MIN_WIDTH_PX = 423
        private const val MESSAGE_DIALOG_LAYOUT_LEVEL_2_WIDTH_PERCENT = 0.8f
    }

    /**
     * Stores the flags for onStart, which reapplies them on each start, and also pushes them to a
     * dialog that already exists.
     */
    fun applyCancelable(cancelable: Boolean, canceledOnTouchOutside: Boolean) {
        this.cancelable = cancelable
        this.canceledOnTouchOutside = canceledOnTouchOutside
        dialog?.setCancelable(this.cancelable)
        dialog?.setCanceledOnTouchOutside(this.canceledOnTouchOutside)
    }

    fun dismissSafely() {
        dismissed = true
        // Before the fragment is added, the request is only remembered; onResume then calls this
        // again, and by then isAdded holds.
        if (isAdded) dismissAllowingStateLoss() else pendingDismiss = true
    }

    fun setContentBackgroundColor(@ColorInt color: Int) {
        contentBackgroundColor = color
        // With a custom view, only its panel takes the color. Otherwise the message view (when a
        // message is set) and the list view take it.
        customPanel?.let { if (customView != null) it.setBackgroundColor(contentBackgroundColor) }
        if (customView == null && messageView != null && message.isNotEmpty())
            messageView?.setBackgroundColor(contentBackgroundColor)
        if (customView == null) listView?.setBackgroundColor(contentBackgroundColor)
    }

    fun setCustomView(view: LinearLayoutCompat?) {
        customView = view
        customPanel?.let {
            if (view != null) {
                it.visibility = LinearLayout.VISIBLE
                it.removeAllViews()
                // A view still attached elsewhere is not added here. Instead, the dialog is marked
                // to dismiss itself on the next onResume.
                if (view.parent == null) {
                    it.addView(view)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Api26ViewSetup.configure(view)
                    }
                } else {
                    pendingDismiss = true
                }
            }
        }
    }

    fun setMessage(message: CharSequence?) {
        this.message = message ?: ""
        messageView?.let {
            // The message shows only when there is no custom view. An empty message leaves the
            // view as it was, which onCreateView sets to GONE.
            if (customView == null && this.message.isNotEmpty()) {
                it.visibility = TextView.VISIBLE
                it.text = this.message
                it.movementMethod = ScrollingMovementMethod()
            }
        }
    }

    fun setTitleRes(@StringRes resId: Int) {
        setTitle(context!!.getString(resId))
    }

    fun setTitle(title: CharSequence?) {
        this.title = title ?: ""
        // An empty title hides the panel, but a later non-empty title does not make it visible
        // again.
        if (this.title.isEmpty()) {
            titlePanel?.visibility = View.GONE
        }
        titleView?.text = this.title
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_message, container, false)
        // Drops the system title bar; the inflated layout provides its own title panel.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        titlePanel = view.findViewById(R.id.title_panel)
        titlePanelColor = MESSAGE_DIALOG_TITLE_PANEL_COLOR
        titlePanel?.setBackgroundColor(titlePanelColor)

        titleView = view.findViewById(R.id.title)
        titleView?.apply {
            setSingleLine(true)
            ellipsize = TextUtils.TruncateAt.END
            setHorizontallyScrolling(false)
        }
        setTitle(title)
        titleTextColor = MESSAGE_DIALOG_TITLE_TEXT_COLOR
        titleView?.setTextColor(titleTextColor)

        // The back and dismiss buttons are always hidden. The dividerColor assigned inside apply
        // is this fragment's field.
        view.findViewById<ImageButton>(R.id.back)?.apply {
            dividerColor = MESSAGE_DIALOG_DIVIDER_COLOR
            visibility = View.GONE
        }

        view.findViewById<ImageButton>(R.id.dismiss)?.apply {
            dividerColor = MESSAGE_DIALOG_DIVIDER_COLOR
            visibility = View.GONE
        }

        customPanel = view.findViewById(R.id.custom_panel)
        // Content panels start hidden; the setters below reveal only the one that applies.
        customPanel?.visibility = FrameLayout.GONE

        listView = view.findViewById(R.id.list)
        listView?.visibility = ListView.GONE

        messageView = view.findViewById(R.id.text)
        messageView?.visibility = TextView.GONE
        // Replays content stored before the view existed onto the views just found.
        setCustomView(customView)
        setMessage(message)

        setContentBackgroundColor(contentBackgroundColor)
        messageColor = MESSAGE_DIALOG_MESSAGE_COLOR
        if (customView == null && messageView != null && message.isNotEmpty())
            messageView?.setTextColor(messageColor)

        buttonPanel = view.findViewById(R.id.button_panel)
        buttonPanelColor = MESSAGE_DIALOG_BACKGROUND_COLOR
        buttonPanel?.setBackgroundColor(buttonPanelColor)

        positiveButton = view.findViewById(R.id.button_positive)
        // Each button is found, then given its stored text and listener, then styled. Styling
        // comes last because the style setter skips buttons whose text is empty.
        setPositiveButton(positiveText, positiveListener)
        setPositiveButtonStyle(positiveBackground, positiveTextColor)

        negativeButton = view.findViewById(R.id.button_negative)
        setNegativeButton(negativeText, negativeListener)
        setNegativeButtonStyle(negativeBackground, negativeTextColor)

        neutralButton = view.findViewById(R.id.button_neutral)
        setNeutralButton(neutralText, neutralListener)
        setNeutralButtonStyle(neutralBackground, neutralTextColor)

        return view
    }

    fun setOkButton(listener: ((MessageDialogFragment) -> Any?)?) {
        setPositiveButton(context!!.getText(android.R.string.ok), listener)
    }

    fun setPositiveButton(text: CharSequence?, listener: ((MessageDialogFragment) -> Any?)?) {
        positiveText = text ?: ""
        positiveListener = listener
        // The panel hides when all three texts are empty, but none of the button setters makes it
        // visible again.
        if (positiveText.isEmpty() && negativeText.isEmpty() && neutralText.isEmpty())
            buttonPanel?.visibility = LinearLayout.GONE
        positiveButton?.run {
            if (positiveText.isNotEmpty()) {
                visibility = Button.VISIBLE
                this.text = positiveText
                // The listener is built with code 0 for the positive button; the negative button
                // uses 2 and the neutral button 1.
                setOnClickListener(ViewClickListener(this@MessageDialogFragment, 0))
            } else visibility = Button.GONE
        }
    }

    fun setPositiveButtonStyle(d: StateListDrawable?, @ColorInt textColor: Int) {
        positiveBackground = d
        positiveTextColor = textColor
        positiveButton?.run {
            // Styling applies only to a button with text and a background. The small padding
            // dimension serves as inner padding and as the margin on every side. layoutParams must
            // be LinearLayout.LayoutParams, and reassigning them makes the margins take effect.
            if (positiveText.isNotEmpty() && positiveBackground != null) {
                val padding = this@MessageDialogFragment.context!!.resources.getDimensionPixelSize(R.dimen.padding_small)
                background = positiveBackground
                setPaddingRelative(padding, padding, padding, padding)
                setTextColor(positiveTextColor)
                (layoutParams as LinearLayout.LayoutParams).apply {
                    setMarginStart(padding)
                    topMargin = padding
                    setMarginEnd(padding)
                    bottomMargin = padding
                }.also { layoutParams = it }
            }
        }
    }

    fun setNegativeButton(text: CharSequence?, listener: ActionLambda?) {
        negativeText = text ?: ""
        negativeListener = listener
        if (positiveText.isEmpty() && negativeText.isEmpty() && neutralText.isEmpty())
            buttonPanel?.visibility = LinearLayout.GONE
        negativeButton?.run {
            if (negativeText.isNotEmpty()) {
                visibility = Button.VISIBLE
                this.text = negativeText
                setOnClickListener(ViewClickListener(this@MessageDialogFragment, 2))
            } else visibility = Button.GONE
        }
    }

    fun setNegativeButtonStyle(d: StateListDrawable?, @ColorInt textColor: Int) {
        negativeBackground = d
        negativeTextColor = textColor
        negativeButton?.run {
            if (negativeText.isNotEmpty() && negativeBackground != null) {
                val padding = this@MessageDialogFragment.context!!.resources.getDimensionPixelSize(R.dimen.padding_small)
                background = negativeBackground
                setPaddingRelative(padding, padding, padding, padding)
                setTextColor(negativeTextColor)
                (layoutParams as LinearLayout.LayoutParams).apply {
                    setMarginStart(padding)
                    topMargin = padding
                    setMarginEnd(padding)
                    bottomMargin = padding
                }.also { layoutParams = it }
            }
        }
    }

    fun setNeutralButtonRes(@StringRes resId: Int, listener: ((MessageDialogFragment) -> Any?)?) {
        setNeutralButton(context!!.getText(resId), listener)
    }

    fun setNeutralButton(text: CharSequence?, listener: ((MessageDialogFragment) -> Any?)?) {
        neutralText = text ?: ""
        neutralListener = listener
        if (positiveText.isEmpty() && negativeText.isEmpty() && neutralText.isEmpty())
            buttonPanel?.visibility = LinearLayout.GONE
        neutralButton?.run {
            if (neutralText.isNotEmpty()) {
                visibility = Button.VISIBLE
                this.text = neutralText
                setOnClickListener(ViewClickListener(this@MessageDialogFragment, 1))
            } else visibility = Button.GONE
        }
    }

    fun setNeutralButtonStyle(d: StateListDrawable?, @ColorInt textColor: Int) {
        neutralBackground = d
        neutralTextColor = textColor
        neutralButton?.run {
            if (neutralText.isNotEmpty() && neutralBackground != null) {
                val padding = this@MessageDialogFragment.context!!.resources.getDimensionPixelSize(R.dimen.padding_small)
                background = neutralBackground
                setPaddingRelative(padding, padding, padding, padding)
                setTextColor(neutralTextColor)
                (layoutParams as LinearLayout.LayoutParams).apply {
                    setMarginStart(padding)
                    topMargin = padding
                    setMarginEnd(padding)
                    bottomMargin = padding
                }.also { layoutParams = it }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Fires once per fragment instance, on the first resume; later resumes skip it.
        if (!onShowInvoked) {
            onShowInvoked = true
            onShowListener?.invoke(this)
        }
        // Parses as (title, message and custom view all absent) or pendingDismiss or dismissed.
        // Any one of these closes the dialog, including dismissals requested before the fragment
        // was added.
        if (title.isEmpty() && message.isEmpty() && customView == null || pendingDismiss || dismissed)
            dismissSafely()
    }

    override fun onStart() {
        super.onStart()
        val d = dialog
        val window = d?.window
        d?.run {
            if (this@MessageDialogFragment.context is Activity) {
                val activity: Activity = this@MessageDialogFragment.context as Activity
                // Usable window width and height in pixels, and the display density
                val windowSize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val windowMetrics: WindowMetrics = activity.windowManager.currentWindowMetrics
                    val bounds: Rect = windowMetrics.bounds
                    val insets: Insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                        WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout())
                    Triple(
                        bounds.width() - (insets.right + insets.left),
                        bounds.height() - (insets.bottom + insets.top),
                        activity.resources.displayMetrics.density
                    )
                } else {
                    val metrics = DisplayMetrics()
                    @Suppress("DEPRECATION")
                    activity.windowManager.defaultDisplay.getMetrics(metrics)
                    Triple(metrics.widthPixels, metrics.heightPixels, metrics.density)
                }
                val width = windowSize.first
                val height = windowSize.second
                val density = windowSize.third
                // The tier depends on the smaller side in dp, so it is the same in portrait and
                // landscape.
                val minPortrait = min(width, height)
                val minPortraitDp = (minPortrait / density).toInt()
                val sideScreenGaps = this@MessageDialogFragment.context!!.resources.getDimensionPixelSize(R.dimen.screen_side_gap)
                // Tier 0 (up to 360 dp) uses the smaller side minus 8 dp, never below the side
                // gap. For example, 1080x2340 px at density 3 is 360 dp, giving 1080 - 24 = 1056
                // px. Tier 1 (up to 480 dp) takes 88% of the current width: 1440x2960 px at
                // density 3 gives 1267 px. Larger screens take 80%.
                val widthDesired = if (minPortraitDp <= MESSAGE_DIALOG_LAYOUT_LEVEL_0_MAX_WIDTH_DP)
                    // If the context has no display metrics, a fixed 24 px is subtracted instead
                    // of 8 dp.
                    max(sideScreenGaps, minPortrait -
                        (this@MessageDialogFragment.context?.resources?.displayMetrics?.let {
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, it)
                        } ?: 24f).toInt())
                else if (minPortraitDp <= MESSAGE_DIALOG_LAYOUT_LEVEL_1_MAX_WIDTH_DP)
                    // Tiers 1 and 2 scale the current width rather than the smaller side, so in
                    // landscape the dialog follows the long side. The result is floored at 352 or
                    // 423 px and at the side gap.
                    max(MESSAGE_DIALOG_LAYOUT_LEVEL_1_MIN_WIDTH_PX,
                        max(sideScreenGaps, (width * MESSAGE_DIALOG_LAYOUT_LEVEL_1_WIDTH_PERCENT).toInt()))
                else
                    max(MESSAGE_DIALOG_LAYOUT_LEVEL_2_MIN_WIDTH_PX,
                        max(sideScreenGaps, (width * MESSAGE_DIALOG_LAYOUT_LEVEL_2_WIDTH_PERCENT).toInt()))
                window?.setLayout(widthDesired, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                // When context is not an Activity, the width logic is skipped and the dialog fills
                // the window's width.
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            // Reapplied on every start, so the flags stored by applyCancelable hold for this
            // fragment's dialog.
            setCancelable(this@MessageDialogFragment.cancelable)
            setCanceledOnTouchOutside(this@MessageDialogFragment.canceledOnTouchOutside)
        }
    }

    /**
     * Only a FragmentActivity supplies a fragment manager; any other context does nothing.
     */
    fun showFromContext(ctx: Context) {
        (ctx as? FragmentActivity)?.run { supportFragmentManager }?.also { showDialog(it) }
    }

    fun showDialog(ftManager: FragmentManager) {
        val activity = context as Activity
        // A finishing activity or an already dismissed dialog is not shown.
        // commitAllowingStateLoss lets the add commit even after the activity's state has been
        // saved.
        if (!activity.isFinishing && !dismissed) {
            val transaction = ftManager.beginTransaction()
            transaction.add(this, null)
            transaction.commitAllowingStateLoss()
        }
    }

}
