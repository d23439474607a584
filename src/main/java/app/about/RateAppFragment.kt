/*
 * Shows a rate-the-app screen and, on resume, decides from a configuration string and stored
 * timestamps whether to prompt for a review. onViewCreated binds four buttons and reads the end
 * time stored under "lastendtime" from an EncryptedSharedPreferences cache shared through
 * AppUtils. It then starts a CountdownTask thread if that time is less than five seconds old.
 * CountdownTask reads remindButton, hostContext and countdownThread from this fragment, and
 * onDestroy interrupts the thread. onResume shows either an update dialog or the Play in-app
 * review flow, then stores the show time.
 */
package app.about

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.braleria.numbb.R
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.play.core.review.ReviewManagerFactory
import prefs.PrefsReader

class RateAppFragment : Fragment() {
    lateinit var hostContext: Context
    lateinit var remindButton: Button
    lateinit var neverButton: Button
    lateinit var rateButton: Button
    lateinit var feedbackButton: Button
    var lastEndTime: Long = 0
    /**
     * Started in onViewCreated when a countdown remains; CountdownTask and onDestroy interrupt it
     * while it is alive.
     */
    var countdownThread: Thread? = null

    /**
     * Rounds the time left up to whole seconds. Example: lastEndTime 1000 gives endTime 6000. At
     * 3500 the gap of 2500 yields 1 + 2499 / 1000 = 3; at 5999 it yields 1; at 6000 or later the
     * result is 0.
     */
    fun getRemainingSeconds(): Long {
        val endTime = this.lastEndTime + (5 * 1000L)
        val currentTimeMillis = System.currentTimeMillis()

        return if (currentTimeMillis < endTime) {
            (1L + (endTime - currentTimeMillis - 1L) / 1000L)
        } else {
            0L
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.hostContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rate, container, false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // ReviewCheckLambda index 2 calls bindViews on the current view, which reapplies the AppUi
        // colors to the root, the title and the buttons.
        AppUi.onNightModeChanged(hostContext, newConfig, ReviewCheckLambda(this, 2))
    }

    /**
     * Must run before the countdown starts, because CountdownTask writes to remindButton.
     */
    fun bindViews(view: View) {
        view.findViewById<LinearLayout>(R.id.rateRoot).setBackgroundColor(AppUi.colorPrimary)
        view.findViewById<TextView>(R.id.rateTitle).setTextColor(AppUi.colorSecondary)
        this.remindButton = view.findViewById<Button>(R.id.rateRemind)
        AppUi.applyButtonBackground(remindButton, null)
        this.remindButton.setTextColor(AppUi.textColorPrimary)
        this.remindButton.setOnClickListener(ActionClickListener(this, 0))
        this.neverButton = view.findViewById<Button>(R.id.rateNever)
        AppUi.applyButtonBackground(neverButton, null)
        this.neverButton.setTextColor(AppUi.textColorPrimary)
        this.neverButton.setOnClickListener(ActionClickListener(this, 1))
        this.neverButton.setOnLongClickListener(ThemeLongClickListener(this, 0))
        this.rateButton = view.findViewById<Button>(R.id.rateNow)
        AppUi.applyButtonBackground(rateButton, null)
        this.rateButton.setTextColor(AppUi.textColorPrimary)
        this.rateButton.setOnClickListener(ActionClickListener(this, 2))
        this.rateButton.setOnLongClickListener(ThemeLongClickListener(this, 1))
        this.feedbackButton = view.findViewById<Button>(R.id.rateFeedback)
        AppUi.applyButtonBackground(feedbackButton, null)
        this.feedbackButton.setTextColor(AppUi.textColorPrimary)
        this.feedbackButton.setOnClickListener(ActionClickListener(this, 3))
        this.feedbackButton.setOnLongClickListener(ThemeLongClickListener(this, 2))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)

        val applicationContext = hostContext.applicationContext
        // The cache is shared through AppUtils and built only once; if creating it throws, null is
        // stored and the next call tries again.
        if (AppUtils.prefsCache == null) {
            var cache: SharedPreferences? = null
            try {
                val keyBuilder = MasterKey.Builder(applicationContext)
                keyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                cache = EncryptedSharedPreferences.create(applicationContext, MastermindFragment.PREFS_FILE, keyBuilder.build(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
            } catch (e: Exception) {
            }
            AppUtils.prefsCache = cache
        }
        // With no cache or no stored value the end time is 0, so getRemainingSeconds returns 0 and
        // no thread starts.
        this.lastEndTime = AppUtils.prefsCache?.getLong("lastendtime", 0L) ?: 0L

        if (getRemainingSeconds() > 0L) {
            this.countdownThread = Thread(CountdownTask(this, 0)).also { it.start() }
        }
    }

    override fun onResume() {
        super.onResume()
        val ctx: Context = hostContext
        val preferences = PrefsReader.getPreferences(ctx.applicationContext)
        var configValue: String
        if (preferences != null) {
            try {
                configValue = preferences.getString("fbconfig_and_promo_review", "") ?: ""
            } catch (e: Exception) {
                configValue = ""
            }
        } else {
            configValue = ""
        }
        configValue = configValue.trim()
        // The value is read as source/interval/delay. Field 0 picks the prompt, field 1 is the
        // number of days between prompts and field 2 the number of days after the
        // App_Execute_First time. Three fields are indexed, so splitFields must return at least
        // three.
        val splitConfig = AppUi.splitFields(configValue, '/', true)
        val sourceCode = splitConfig[0]
        val codeValue = splitConfig[1]
        var firstExecuteTime = 0L
        var intervalDays = 0L
        // A field that is not a number leaves 0: for the interval this turns the gate off, while
        // for the delay the gate stays open.
        try {
            intervalDays = codeValue.toLong()
        } catch (e: Exception) {
        }
        val delayValue = splitConfig[2]
        var delayDays = 0L
        try {
            delayDays = delayValue.toLong()
        } catch (e: Exception) {
        }

        val currentTimeMillis = System.currentTimeMillis()
        val isCheckAlertTime: Boolean

        if (intervalDays > 0L) {
            var lastShowValue: String
            if (preferences != null) {
                try {
                    lastShowValue = preferences.getString("ReviewDialog_LastShowTime", "") ?: ""
                } catch (e: Exception) {
                    lastShowValue = ""
                }
            } else {
                lastShowValue = ""
            }
            var lastShowTime = 0L
            try {
                lastShowTime = lastShowValue.toLong()
            } catch (e: Exception) {
            }
            // 86400000 is the number of milliseconds in a day. Example: an interval of 3 with no
            // stored show time gives 259200000 + 0 <= now, so the gate opens at once.
            isCheckAlertTime = intervalDays * 86400000L + lastShowTime <= currentTimeMillis
        } else {
            isCheckAlertTime = false
        }

        val daysValid: Boolean
        // A negative delay closes this gate; a delay of zero only needs the first-execute time to
        // have passed.
        if (delayDays >= 0L) {
            // The preferences must be non-null here; `!!` throws otherwise.
            val firstExecuteValue = preferences!!.getString("App_Execute_First", "")!!.trim()
            try {
                firstExecuteTime = firstExecuteValue.toLong()
            } catch (e: Exception) {
            }
            daysValid = delayDays * 86400000L + firstExecuteTime <= currentTimeMillis
        } else {
            daysValid = false
        }

        // Both gates must pass; otherwise nothing is shown and the last show time is not updated.
        if (!isCheckAlertTime || !daysValid) {
            return
        }

        // The update dialog puts the package name into the message, and its OK button opens the
        // store page through MarketLinkLambda index 0.
        if (sourceCode == SourceType.APP.code) {
            val dialog = AppUtils.buildMessageDialog(ctx)
            dialog.applyCancelable(false, false)
            dialog.setTitleRes(R.string.update)
            val msg = ctx.getString(R.string.message_update)
            val messageText = msg.replace("%s", ctx.getString(R.string.packagename))
            dialog.setMessage(messageText)
            dialog.setOkButton(MarketLinkLambda(ctx, 0))
            dialog.setNeutralButtonRes(android.R.string.cancel, AdsMuteLambda(1))
            dialog.showFromContext(ctx)
        } else if (sourceCode == SourceType.SDK.code) {
            // Requests the in-app review flow through Play Core
            val applicationContext = ctx.applicationContext
            val reviewContext = applicationContext ?: ctx
            val reviewManager = ReviewManagerFactory.create(reviewContext)
            // Without a Play Store connection the task fails (error code -1); the listener still
            // receives the failure.
            val reviewTask = reviewManager.requestReviewFlow()
            val listener = MultiTaskCallback(1, reviewManager, ctx)
            // The listener runs on the main thread, also for a task that is already complete.
            reviewTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener)
        }

        // This runs whenever both gates passed, even when the source code matched neither branch,
        // so the interval restarts from now. The time is stored as a decimal string to match the
        // toLong read above.
        preferences!!
            .edit()
            .putString("ReviewDialog_LastShowTime", currentTimeMillis.toString(10))
            .apply()
    }

    override fun onDestroy() {
        // Interrupting ends CountdownTask's loop at its next sleep, so no more ticks are posted.
        val localCountdownThread = this.countdownThread
        if (localCountdownThread != null && localCountdownThread.isAlive) {
            this.countdownThread?.interrupt()
        }
        super.onDestroy()
    }
}
