/*
 * Runs a four-slot code-guessing game. The player fills four slots with distinct symbols from a
 * twelve-key pad and submits them with OK. Each guess is scored by exact and misplaced matches
 * against a secret that is drawn on the first submission. onViewCreated stores an encrypted start
 * timestamp three seconds ahead, binds the views and starts startThread. Every key press goes
 * through onKeyPressed, which edits the slot fields and then redraws them with updateSlotLabels.
 * Elapsed time is always recomputed by decrypting startTime with cipherKey, so both must be set
 * before updateElapsedTime runs. A win switches to the result layout and lets showQuitDialog go
 * straight to showAdAndExit.
 */
package app.about

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.Fragment
import app.compat.Api28Impl
import app.crypto.CipherHelper
import prefs.PrefsReader
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.braleria.numbb.R
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale
import java.util.Timer

/**
 * Game state lives in plain mutable fields shared by the click listeners, the timer runnables and
 * the UI methods. Most methods dereference views and context with !!, so they need the view bound
 * and the fragment attached.
 */
class MastermindFragment : Fragment() {
    /** game & result layouts */
    var gameLayout: LinearLayout? = null
    var resultLayout: LinearLayout? = null
    /** status message & time view */
    var statusView: TextView? = null
    var timeView: TextView? = null
    /** result & descriptive text views */
    var resultMessageView: TextView? = null
    /** frame layout */
    var adContainer: FrameLayout? = null
    /** slot buttons */
    var slot1Button: Button? = null
    var slot2Button: Button? = null
    var slot3Button: Button? = null
    var slot4Button: Button? = null
    /** number, symbol buttons & control buttons */
    var button1: Button? = null
    var button2: Button? = null
    var button3: Button? = null
    var button4: Button? = null
    var button5: Button? = null
    var button6: Button? = null
    var button7: Button? = null
    var button8: Button? = null
    var button9: Button? = null
    var button0: Button? = null
    var buttonA: Button? = null
    var buttonB: Button? = null
    var buttonBack: Button? = null
    var buttonForward: Button? = null
    var buttonOk: Button? = null
    /** history grid & give up button */
    var historyGrid: GridView? = null
    var giveUpButton: Button? = null
    /** start & tick threads */
    var startThread: Thread? = null
    var tickThread: Thread? = null
    /** game records & grid adapter */
    val records = ArrayList<SubmittedAnswer>()
    var adapter: RecordAdapter? = null
    /** encrypted start time & end time */
    var startTime = ""
    /**
     * Set only when a guess scores four exact matches. It is encrypted with the same key as
     * startTime.
     */
    var endTime = ""
    /** cipher key */
    var cipherKey = ""
    /** status */
    @JvmField
    var isRunning = false
    var isFinished = false
    /** current slot & chosen symbols */
    @JvmField
    var currentSlot = 1
    /**
     * -1 marks an empty slot; otherwise the value is a 0..11 index into SYMBOLS. onKeyPressed
     * clears duplicates, so no two slots hold the same symbol.
     */
    var slot1Symbol = -1
    var slot2Symbol = -1
    var slot3Symbol = -1
    var slot4Symbol = -1
    /** secrets */
    var secret1 = -1
    var secret2 = -1
    var secret3 = -1
    var secret4 = -1
    /** context */
    @JvmField
    var context: Context? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onDestroy() {
        // Interrupts any still-alive timer threads before the fragment goes away.
        stopThreads()
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Night-mode changes are passed to AppUi together with a ViewActionLambda built with tag 1
        // and this fragment.
        AppUi.onNightModeChanged(
            context, newConfig, ViewActionLambda(1, this)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.event_list_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Splitting on single spaces yields 46 one-character tokens that serve as the alphabet for
        // the cipher key.
        val baseString = ("1 2 3 4 5 6 7 8 9 0 A B C D E F G H I "
                + "J K L M N O P Q R S T U V W X Y Z ! @ # $ % ^ & * ( )")
        val words = baseString.split(" ").toTypedArray()
        var key = ""
        for (i in 0..7) {
            // Each of the eight picks takes randomInt(10000) modulo the token count. For example,
            // a draw of 4607 gives 4607 % 46 = 7, which is the token "8".
            key += words[AppUi.randomInt(10000) % words.size]
        }
        cipherKey = key.trim()
        // The stored start lies 3000 ms in the future. During the first three seconds after the
        // view is created, current minus start is therefore negative, and the fade windows in
        // updateElapsedTime are measured from this shifted instant.
        val start = System.currentTimeMillis() + (1000 * 3).toLong()
        startTime = CipherHelper(3).encrypt(cipherKey, start.toString())
        isRunning = false
        // History is emptied before bindViews creates the adapter, so a recreated view starts with
        // an empty grid.
        records.clear()
        bindViews(view)
        // Threads from an earlier view are interrupted before the new startThread reference
        // overwrites the field.
        stopThreads()
        loadInterstitial()
        // A new view always opens on the game layout, with the result layout hidden.
        gameLayout!!.visibility = View.VISIBLE
        resultLayout!!.visibility = View.GONE
        startThread = Thread(startRunnable)
        startThread!!.start()
    }

    /**
     * Looks up every view, applies the AppUi theme colours and attaches the shared keyListener to
     * all slot, symbol and control buttons. It ends by creating the adapter over records and
     * painting the slots.
     */
    fun bindViews(view: View) {
        view.findViewById<LinearLayout>(R.id.priv_main).setBackgroundColor(
            AppUi.colorPrimary
        )
        gameLayout = view.findViewById<LinearLayout>(R.id.priv_myGame)
        resultLayout = view.findViewById<LinearLayout>(R.id.priv_myResult)
        val logInfo = view.findViewById<FrameLayout>(R.id.priv_myLog_info)
        adContainer = logInfo
        AppUi.applyButtonBackground(logInfo, null)
        historyGrid = view.findViewById<GridView>(R.id.priv_myGrid)
        slot1Button = view.findViewById<Button>(R.id.priv_myAdd_record_slot_1)
        slot1Button!!.setTextColor(AppUi.textColorPrimary)
        slot1Button!!.setOnClickListener(keyListener)
        slot2Button = view.findViewById<Button>(R.id.priv_myAdd_record_slot_2)
        slot2Button!!.setTextColor(AppUi.textColorPrimary)
        slot2Button!!.setOnClickListener(keyListener)
        slot3Button = view.findViewById<Button>(R.id.priv_myAdd_record_slot_3)
        slot3Button!!.setTextColor(AppUi.textColorPrimary)
        slot3Button!!.setOnClickListener(keyListener)
        slot4Button = view.findViewById<Button>(R.id.priv_myAdd_record_slot_4)
        slot4Button!!.setTextColor(AppUi.textColorPrimary)
        slot4Button!!.setOnClickListener(keyListener)
        statusView = view.findViewById<TextView>(R.id.priv_mySummary_status)
        // Before the game runs, the status text gets the full highlight colour. The time text gets
        // the highlight colour with its alpha cleared by the 0xFFFFFF mask, which is the state
        // updateElapsedTime fades from.
        if (!isRunning) {
            statusView!!.setTextColor(AppUi.colorHighlight)
        }
        timeView = view.findViewById<TextView>(R.id.priv_mySummary_time)
        if (!isRunning) {
            timeView!!.setTextColor(AppUi.colorHighlight and 0xFFFFFF)
        }
        // Symbol buttons take their labels from SYMBOLS by index: 1..9 for the digit buttons, 0
        // for button0, and 10 and 11 for A and B.
        button1 = view.findViewById<Button>(R.id.priv_mySymbol_1)
        AppUi.applyButtonBackground(button1, null)
        button1!!.setTextColor(AppUi.textColorPrimary)
        button1!!.text = SYMBOLS[1]
        button1!!.setOnClickListener(keyListener)
        button2 = view.findViewById<Button>(R.id.priv_mySymbol_2)
        AppUi.applyButtonBackground(button2, null)
        button2!!.setTextColor(AppUi.textColorPrimary)
        button2!!.text = SYMBOLS[2]
        button2!!.setOnClickListener(keyListener)
        button3 = view.findViewById<Button>(R.id.priv_mySymbol_3)
        AppUi.applyButtonBackground(button3, null)
        button3!!.setTextColor(AppUi.textColorPrimary)
        button3!!.text = SYMBOLS[3]
        button3!!.setOnClickListener(keyListener)
        button4 = view.findViewById<Button>(R.id.priv_mySymbol_4)
        AppUi.applyButtonBackground(button4, null)
        button4!!.setTextColor(AppUi.textColorPrimary)
        button4!!.text = SYMBOLS[4]
        button4!!.setOnClickListener(keyListener)
        button5 = view.findViewById<Button>(R.id.priv_mySymbol_5)
        AppUi.applyButtonBackground(button5, null)
        button5!!.setTextColor(AppUi.textColorPrimary)
        button5!!.text = SYMBOLS[5]
        button5!!.setOnClickListener(keyListener)
        button6 = view.findViewById<Button>(R.id.priv_mySymbol_6)
        AppUi.applyButtonBackground(button6, null)
        button6!!.setTextColor(AppUi.textColorPrimary)
        button6!!.text = SYMBOLS[6]
        button6!!.setOnClickListener(keyListener)
        button7 = view.findViewById<Button>(R.id.priv_mySymbol_7)
        AppUi.applyButtonBackground(button7, null)
        button7!!.setTextColor(AppUi.textColorPrimary)
        button7!!.text = SYMBOLS[7]
        button7!!.setOnClickListener(keyListener)
        button8 = view.findViewById<Button>(R.id.priv_mySymbol_8)
        AppUi.applyButtonBackground(button8, null)
        button8!!.setTextColor(AppUi.textColorPrimary)
        button8!!.text = SYMBOLS[8]
        button8!!.setOnClickListener(keyListener)
        button9 = view.findViewById<Button>(R.id.priv_mySymbol_9)
        AppUi.applyButtonBackground(button9, null)
        button9!!.setTextColor(AppUi.textColorPrimary)
        button9!!.text = SYMBOLS[9]
        button9!!.setOnClickListener(keyListener)
        button0 = view.findViewById<Button>(R.id.priv_mySymbol_0)
        AppUi.applyButtonBackground(button0, null)
        button0!!.setTextColor(AppUi.textColorPrimary)
        button0!!.text = SYMBOLS[0]
        button0!!.setOnClickListener(keyListener)
        buttonA = view.findViewById<Button>(R.id.priv_mySymbol_A)
        AppUi.applyButtonBackground(buttonA, null)
        buttonA!!.setTextColor(AppUi.textColorPrimary)
        buttonA!!.text = SYMBOLS[10]
        buttonA!!.setOnClickListener(keyListener)
        buttonB = view.findViewById<Button>(R.id.priv_mySymbol_B)
        AppUi.applyButtonBackground(buttonB, null)
        buttonB!!.setTextColor(AppUi.textColorPrimary)
        buttonB!!.text = SYMBOLS[11]
        buttonB!!.setOnClickListener(keyListener)
        // The back, forward and OK controls take their labels from CONTROL_LABELS indices 0, 1 and
        // 2.
        buttonBack = view.findViewById<Button>(R.id.priv_myControl_0)
        AppUi.applyButtonBackground(buttonBack, null)
        buttonBack!!.setTextColor(AppUi.textColorPrimary)
        buttonBack!!.text = CONTROL_LABELS[0]
        buttonBack!!.setOnClickListener(keyListener)
        buttonForward = view.findViewById<Button>(R.id.priv_myControl_1)
        AppUi.applyButtonBackground(buttonForward, null)
        buttonForward!!.setTextColor(AppUi.textColorPrimary)
        buttonForward!!.text = CONTROL_LABELS[1]
        buttonForward!!.setOnClickListener(keyListener)
        buttonOk = view.findViewById<Button>(R.id.priv_myControl_2)
        AppUi.applyButtonBackground(buttonOk, null)
        buttonOk!!.setTextColor(AppUi.textColorPrimary)
        buttonOk!!.text = CONTROL_LABELS[2]
        buttonOk!!.setOnClickListener(keyListener)
        AppUi.applyButtonBackground(
            view.findViewById<LinearLayout>(R.id.priv_myHistory),
            false
        )
        view.findViewById<TextView>(R.id.priv_myAnswer).setTextColor(
            AppUi.colorHighlight
        )
        resultMessageView = view.findViewById<TextView>(R.id.priv_mySummary_today)
        resultMessageView!!.setTextColor(
            AppUi.colorHighlight
        )
        giveUpButton = view.findViewById<Button>(R.id.priv_myResult_give_up_btn)
        AppUi.applyButtonBackground(giveUpButton, null)
        giveUpButton!!.setTextColor(
            AppUi.textColorPrimary
        )
        // The give-up button gets its own FragmentClickListener2 instance with tag 1, whereas all
        // keys share keyListener, built with tag 0.
        giveUpButton!!.setOnClickListener(FragmentClickListener2(this, 1))
        // The adapter wraps the records list itself, so after records.add only
        // notifyDataSetChanged is needed to refresh the grid.
        adapter = RecordAdapter(context!!, records)
        historyGrid!!.adapter = adapter
        updateSlotLabels()
    }

    /**
     * A single listener instance, created during construction, serves every slot, symbol and
     * control button.
     */
    val keyListener = FragmentClickListener2(this, 0)

    /**
     * Key codes 0..11 place a symbol, 12 moves the cursor left, 13 moves it right and 14 submits.
     * Any other code only redraws the slots.
     */
    fun onKeyPressed(keyCode: Int) {
        if (keyCode in 0..11) {
            // The symbol goes into the current slot and is removed from every other slot, keeping
            // the four slots distinct. For example, slots [3,5,-1,-1] with the cursor on slot 3
            // and key 5 become [3,-1,5,-1].
            when (currentSlot) {
                1 -> {
                    slot1Symbol = keyCode
                    if (slot2Symbol == keyCode) {
                        slot2Symbol = -1
                    }
                    if (slot3Symbol == keyCode) {
                        slot3Symbol = -1
                    }
                    if (slot4Symbol == keyCode) {
                        slot4Symbol = -1
                    }
                }

                2 -> {
                    slot2Symbol = keyCode
                    if (slot1Symbol == keyCode) {
                        slot1Symbol = -1
                    }
                    if (slot3Symbol == keyCode) {
                        slot3Symbol = -1
                    }
                    if (slot4Symbol == keyCode) {
                        slot4Symbol = -1
                    }
                }

                3 -> {
                    slot3Symbol = keyCode
                    if (slot1Symbol == keyCode) {
                        slot1Symbol = -1
                    }
                    if (slot2Symbol == keyCode) {
                        slot2Symbol = -1
                    }
                    if (slot4Symbol == keyCode) {
                        slot4Symbol = -1
                    }
                }

                4 -> {
                    slot4Symbol = keyCode
                    if (slot1Symbol == keyCode) {
                        slot1Symbol = -1
                    }
                    if (slot2Symbol == keyCode) {
                        slot2Symbol = -1
                    }
                    if (slot3Symbol == keyCode) {
                        slot3Symbol = -1
                    }
                }
            }
            // go to the next empty slot after the current one
            var i = currentSlot % 4 + 1
            while (true) {
                if (i == 1) {
                    if (slot1Symbol == -1) {
                        currentSlot = 1
                        break
                    }
                } else if (i == 2) {
                    if (slot2Symbol == -1) {
                        currentSlot = 2
                        break
                    }
                } else if (i == 3) {
                    if (slot3Symbol == -1) {
                        currentSlot = 3
                        break
                    }
                } else if (i == 4) {
                    if (slot4Symbol == -1) {
                        currentSlot = 4
                        break
                    }
                }
                // When all four slots are filled, the loop breaks on its first pass and the cursor
                // moves one step right but never past 4. For example, with the cursor on slot 2 it
                // moves to slot 3.
                if ((slot1Symbol != -1) && (slot2Symbol != -1) && (slot3Symbol != -1) && (slot4Symbol != -1)) {
                    if (currentSlot != 4) {
                        currentSlot++
                    }
                    break
                }
                i = i % 4 + 1
            }
        } else if (keyCode == 12) {
            // Moving left stops at slot 1.
            currentSlot--
            if (currentSlot < 1) {
                currentSlot = 1
            }
        } else if (keyCode == 13) {
            // Moving right stops at slot 4.
            currentSlot++
            if (currentSlot > 4) {
                currentSlot = 4
            }
        } else if (keyCode == 14) {
            // A submission with any empty slot is ignored. Nothing is recorded, and the slots are
            // only redrawn.
            if ((slot1Symbol == -1) || (slot2Symbol == -1) || (slot3Symbol == -1) || (slot4Symbol == -1)) {
                return
            }
            // CHECK-> LOGIC
            // generate the secret on the first guess
            var strikes = 0
            var balls = 0
            // The secret is drawn only after the first guess is complete, and it is redrawn until
            // that guess scores at most one exact match and one or two matches in total. The first
            // feedback is therefore never zero and never three or more.
            if (records.size == 0) {
                var usedKeys: BooleanArray
                do {
                    usedKeys = booleanArrayOf(
                        false, false, false, false, false,
                        false, false, false, false, false, false, false
                    )/* 0 ~ 11 */
                    while (true) {
                        // randomInt(100) % 12 gives values 0..11. The do-while loops redraw each
                        // later value until it differs from all earlier ones.
                        secret1 = AppUi.randomInt(100) % 12
                        secret2 = -1
                        secret3 = -1
                        secret4 = -1
                        do {
                            secret2 = AppUi.randomInt(100) % 12
                        } while (secret2 == secret1)
                        do {
                            secret3 = AppUi.randomInt(100) % 12
                        } while ((secret3 == secret1) || (secret3 == secret2))
                        do {
                            secret4 = AppUi.randomInt(100) % 12
                        } while ((secret4 == secret1) || (secret4 == secret2) || (secret4 == secret3))
                        // generate again for the rejected orders
                        if (!(((secret1 + 1 <= secret2) && (secret2 < secret3) && (secret3 < secret4))
                                    || ((secret3 + 1 <= secret2) && (secret2 < secret1) && (secret3 > secret4)))
                        ) {
                            break
                        }
                    }
                    // mark the used symbols
                    for (secret in intArrayOf(secret1, secret2, secret3, secret4)) {
                        if (secret == 0) {
                            usedKeys[9] = true
                        } else if (secret in 1..9) {
                            usedKeys[secret - 1] = true
                        } else {
                            usedKeys[secret] = true
                        }
                    }
                    // The candidate is kept only if no run of four neighbouring positions in
                    // usedKeys is all unmarked and no run of three is all marked. The index bounds
                    // (0..8 plus 3, 0..9 plus 2) stay within the 12 entries.
                    var accepted = true
                    for (i in 0..8) {
                        // reject if four neighbouring positions are all unused
                        if (!usedKeys[i] && !usedKeys[i + 1] && !usedKeys[i + 2] && !usedKeys[i + 3]) {
                            accepted = false
                            break
                        }
                    }
                    for (i in 0..9) {
                        // reject if three neighbouring positions are all used
                        if ((usedKeys[i]) && (usedKeys[i + 1]) && (usedKeys[i + 2])) {
                            accepted = false
                            break
                        }
                    }
                    // Scoring runs only for accepted candidates. A rejected one leaves strikes and
                    // balls at values the while condition never accepts, so the loop draws
                    // again.
                    if (accepted) {
                        strikes = countExact()
                        balls = countMisplaced()
                    }
                } while (!(accepted && (strikes <= 1) && ((strikes + balls == 1) || (strikes + balls == 2))))
            } else {
                // Every later guess is scored against the secret that is already stored.
                strikes = countExact()
                balls = countMisplaced()
            }
            // Four exact matches end the game. Any other score is recorded and the slots are
            // reset.
            if (strikes == 4) {// Game Over.
                // An interstitial load is requested again at the win, subject to the same cooldown
                // checks as in onViewCreated.
                loadInterstitial()
                var finishTime = System.currentTimeMillis()
                // The finish time is encrypted with the same cipherKey so that it can be decrypted
                // below alongside startTime.
                endTime = CipherHelper(3).encrypt(cipherKey, finishTime.toString())
                records.add(
                    SubmittedAnswer(
                        slot1Symbol, slot2Symbol, slot3Symbol, slot4Symbol,
                        strikes,
                        balls
                    )
                )
                adapter?.notifyDataSetChanged()
                // Scrolls the grid to the newest row, which is the winning guess.
                historyGrid!!.smoothScrollToPosition(records.size - 1)
                // stop the timer threads
                stopThreads()
                isRunning = false
                finishTime = 0L
                // finishTime here holds the decrypted end timestamp. If parsing fails it stays 0,
                // and updateElapsedTime then uses the current time instead.
                val finishText = CipherHelper(3).decrypt(cipherKey, endTime)
                try {
                    finishTime = finishText.toLong()
                } catch (e: Exception) {
                }
                updateElapsedTime(3, finishTime)
                // "%d" is replaced as literal text, not through a format call. The seconds are
                // formatted with exactly three decimals and no grouping, so 45678 ms becomes
                // "45.678".
                var description = context!!.getString(R.string.priv_game_clear)
                val formatter = DecimalFormat()
                formatter.setDecimalFormatSymbols(DecimalFormatSymbols(Locale.US))
                formatter.setGroupingUsed(false)
                formatter.setMinimumIntegerDigits(1)
                formatter.setMaximumFractionDigits(3)
                formatter.setMinimumFractionDigits(3)
                // Both timestamps are decrypted again here. A failed parse leaves 0, which skews
                // the reported seconds instead of throwing.
                var endMillis = 0L
                val endText = CipherHelper(3).decrypt(cipherKey, endTime)
                try {
                    endMillis = endText.toLong()
                } catch (e: Exception) {
                }
                var startMillis = 0L
                val startText = CipherHelper(3).decrypt(cipherKey, startTime)
                try {
                    startMillis = startText.toLong()
                } catch (e: Exception) {
                }
                description = description.replace(
                    "%d",
                    formatter.format((endMillis - startMillis) / 1000.0)
                )
                resultMessageView!!.text = description
                // The game layout is hidden, and isFinished makes showQuitDialog skip the
                // confirmation dialog.
                gameLayout!!.visibility = View.GONE
                resultLayout!!.visibility = View.VISIBLE
                isFinished = true
                // 결과보기(승리)
                if (context != null) {
                    FirebaseAnalytics
                        .getInstance(context!!)
                        .logEvent("user_game_clear", null)
                }
            } else {
                // A losing guess is appended to the history, and then all slots are emptied with
                // the cursor back on slot 1 for the next guess.
                records.add(
                    SubmittedAnswer(
                        slot1Symbol, slot2Symbol, slot3Symbol, slot4Symbol,
                        strikes,
                        balls
                    )
                )
                adapter?.notifyDataSetChanged()
                historyGrid!!.smoothScrollToPosition(records.size - 1)
                currentSlot = 1
                slot1Symbol = -1
                slot2Symbol = -1
                slot3Symbol = -1
                slot4Symbol = -1
            }
        }
        // Runs after every key code, including ignored submissions, so the slots always match the
        // fields.
        updateSlotLabels()
    }

    /**
     * Counts the positions where the guessed symbol equals the secret at the same slot. For
     * example, secret [1,5,7,9] and guess [5,1,7,0] give 1, at slot 3.
     */
    fun countExact(): Int {
        var count = 0
        if (secret1 == slot1Symbol) count++
        if (secret2 == slot2Symbol) count++
        if (secret3 == slot3Symbol) count++
        if (secret4 == slot4Symbol) count++
        return count
    }

    /**
     * Counts the slots whose symbol appears in the secret at a different position. Slots and
     * secrets are both distinct, so each slot adds at most 1. In the example above, 5 and 1 are
     * misplaced, which gives 2.
     */
    fun countMisplaced(): Int {
        var count = 0
        if ((slot1Symbol == secret2) || (slot1Symbol == secret3) || (slot1Symbol == secret4)) count++
        if ((slot2Symbol == secret1) || (slot2Symbol == secret3) || (slot2Symbol == secret4)) count++
        if ((slot3Symbol == secret1) || (slot3Symbol == secret2) || (slot3Symbol == secret4)) count++
        if ((slot4Symbol == secret1) || (slot4Symbol == secret2) || (slot4Symbol == secret3)) count++
        return count
    }

    /**
     * Only the slot at currentSlot gets the active background. The labels show SYMBOLS for filled
     * slots and empty text for slots holding -1.
     */
    fun updateSlotLabels() {
        if (currentSlot == 1) {
            AppUi.applyButtonBackground(slot1Button, true)
            AppUi.applyButtonBackground(slot2Button, false)
            AppUi.applyButtonBackground(slot3Button, false)
            AppUi.applyButtonBackground(slot4Button, false)
        } else if (currentSlot == 2) {
            AppUi.applyButtonBackground(slot1Button, false)
            AppUi.applyButtonBackground(slot2Button, true)
            AppUi.applyButtonBackground(slot3Button, false)
            AppUi.applyButtonBackground(slot4Button, false)
        } else if (currentSlot == 3) {
            AppUi.applyButtonBackground(slot1Button, false)
            AppUi.applyButtonBackground(slot2Button, false)
            AppUi.applyButtonBackground(slot3Button, true)
            AppUi.applyButtonBackground(slot4Button, false)
        } else if (currentSlot == 4) {
            AppUi.applyButtonBackground(slot1Button, false)
            AppUi.applyButtonBackground(slot2Button, false)
            AppUi.applyButtonBackground(slot3Button, false)
            AppUi.applyButtonBackground(slot4Button, true)
        }
        // The modulo keeps the index inside SYMBOLS. Stored symbols are already 0..11, so it
        // leaves them unchanged.
        slot1Button!!.text = if (slot1Symbol == -1) "" else SYMBOLS[slot1Symbol % SYMBOLS.size]
        slot2Button!!.text = if (slot2Symbol == -1) "" else SYMBOLS[slot2Symbol % SYMBOLS.size]
        slot3Button!!.text = if (slot3Symbol == -1) "" else SYMBOLS[slot3Symbol % SYMBOLS.size]
        slot4Button!!.text = if (slot4Symbol == -1) "" else SYMBOLS[slot4Symbol % SYMBOLS.size]
    }

    /**
     * Built during construction with this fragment. startThread runs startRunnable, the instance
     * created with mode 0.
     */
    val startRunnable = GameTimer(this, 0)
    val tickRunnable = GameTimer(this, 1)
    /** updateElapsedTime */
    fun updateElapsedTime(fractionDigits: Int, fixedTime: Long) {
        val current =
            if ((fixedTime == 0L)) System.currentTimeMillis() else fixedTime
        var startMillis = 0L
        val startText = CipherHelper(3).decrypt(cipherKey, startTime)
        try {
            startMillis = startText.toLong()
        } catch (e: Exception) {
        }
        val formatter = DecimalFormat()
        formatter.setDecimalFormatSymbols(DecimalFormatSymbols(Locale.US))
        formatter.setGroupingUsed(false)
        formatter.setMinimumIntegerDigits(1)
        // fractionDigits is the number of decimal places shown, used as both the minimum and the maximum.
        formatter.setMaximumFractionDigits(fractionDigits)
        formatter.setMinimumFractionDigits(fractionDigits)
        timeView!!.text = formatter.format((current - startMillis) / 1000.0)
        // The fade runs from 1200 ms to 3200 ms after the stored start. alpha grows from 0
        // to 255 over those 2000 ms; at 2200 ms it is (1000 * 255 / 2000) = 127.
        if ((1200L <= (current - startMillis)) && ((current - startMillis) < 3201L)) {
            // fade the status view out and the time view in
            val alpha = (((current - startMillis) - 1200L) * 255L / 2000L).toInt()
            statusView!!.setTextColor(
                (((0xFF - alpha) shl 24) or (AppUi.colorHighlight and 0xFFFFFF))
            )
            timeView!!.setTextColor(
                ((alpha shl 24) or (AppUi.colorHighlight and 0xFFFFFF))
            )
        } else if ((3201L <= (current - startMillis)) && ((current - startMillis) < 3700L)) {/* final statusView & timeView color */
            statusView!!.setTextColor(
                (AppUi.colorHighlight and 0xFFFFFF)
            )
            timeView!!.setTextColor(
                AppUi.colorHighlight
            )
        }
    }

    /** stopThreads */
    fun stopThreads() {
        // Only threads that are still alive are interrupted. The fields keep their references
        // afterwards, and nothing waits for the threads to end.
        if (tickThread != null) {
            if (tickThread!!.isAlive) {
                tickThread?.interrupt()
            }
        }
        if (startThread != null) {
            if (startThread!!.isAlive) {
                startThread?.interrupt()
            }
        }
    }

    /** showQuitDialog */
    fun showQuitDialog() {
        // Does nothing until the game is running or finished.
        if (!(((isRunning) || (isFinished)))) return
        if (isFinished) {
            // showAd And exit
            showAdAndExit()
        } else {
            // A game in progress asks for confirmation first. OK runs AdActionLambda with tag 2 on
            // this fragment, and cancel has no action.
            val dialog = AppUtils.buildMessageDialog(
                context!!
            )
            dialog.setTitleRes(R.string.priv_game_quit_popup_title)
            dialog.setMessage(dialog.context!!.getString(R.string.priv_game_quit_popup_msg))
            dialog.setOkButton(AdActionLambda(2, this))
            dialog.setNeutralButtonRes(android.R.string.cancel, null)
            dialog.showFromContext(context!!)
        }
    }

    /** showAdAndExit */
    fun showAdAndExit() {
        // store the end time
        val ctx = context!!.applicationContext
        // The encrypted preferences are created once and cached in AppUtils.prefsCache. If
        // creation throws, the cache stays null and the end time is not written.
        if (AppUtils.prefsCache == null) {
            try {
                val keyBuilder = MasterKey.Builder(ctx)
                keyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                val securePrefs =
                    EncryptedSharedPreferences.create(ctx, PREFS_FILE, keyBuilder.build(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
                AppUtils.prefsCache = securePrefs
            } catch (e: Exception) {
            }
        }
        if (AppUtils.prefsCache != null) {
            // Stores the current time under "lastendtime". apply writes it asynchronously.
            AppUtils.prefsCache!!.edit().putLong("lastendtime", System.currentTimeMillis())
                .apply()
        }
        // Check if currently prepared AdMob ad has already expired
        val ad: InterstitialAd? = AdManager.interstitialAd
        if (ad != null) {
            val resInfo: ResponseInfo? = ad.responseInfo
            var classNm = ""
            if (resInfo != null) {
                classNm = resInfo.mediationAdapterClassName ?: ""
            }
            val facebook = "Facebook"
            // over becomes true once 3540000 ms have passed since AdManager.lastLoadTime.
            val over =
                3540000 + AdManager.lastLoadTime <= System.currentTimeMillis()

            // When the ad's mediation adapter name contains that marker, the loading dialog is
            // shown only while not over. Any other ad shows it while less than 14340000 ms have
            // passed since the load. Without an ad, nothing is shown.
            if (classNm.contains(facebook)) {
                if (!over) {
                    // show loading
                    showLoading()
                }
            } else if (14340000 + AdManager.lastLoadTime > System.currentTimeMillis()) {
                // show loading
                showLoading()
            }
        }
        // The back stack is always popped, right after any loading dialog has been posted.
        parentFragmentManager.popBackStack()
    }

    /** loadAD */
    fun loadInterstitial() {
        // This cast throws if the attached context is not a FragmentActivity.
        val act: Context = context as FragmentActivity
        val intervalKey = "fbconfig_" + "and_ad_full_fcmin"
        val preferences: SharedPreferences? = PrefsReader.getPreferences(act.applicationContext)
        var tempInterval = ""
        if (preferences != null) {
            try {
                val value = preferences.getString(intervalKey, "")
                if (value != null) {
                    tempInterval = value
                }
            } catch (e: Exception) {
            }
        }
        tempInterval = tempInterval.trim()
        var displayInterval = 0L
        try {
            displayInterval = tempInterval.toLong()
        } catch (e: Exception) {
        }
        AdManager.lastShowTime = Math.max(3L, displayInterval)
        AdManager.cooldownPrefKey = "IGML_" + "and_ad_full_fcmin"
        // A load starts only when isWithinCooldown returns false and no ad is ready or already
        // loading.
        if (!(AdManager.isWithinCooldown(act, AdManager.lastShowTime))) {
            if (!(AdManager.isAdReady()) && !(AdManager.adLoading)) {
                // The SDK initializer is created once and reused by later calls.
                if (AppUtils.adSdkInitializer == null) {
                    val initializer = AdSdkInitializer()
                    initializer.pendingCallbacks = ArrayList()
                    initializer.pendingCallbacks.clear()
                    AppUtils.adSdkInitializer = initializer
                }
                // The ad action with tag 0 is handed over together with the activity and runs once
                // the shared initializer reports ready.
                AppUtils.adSdkInitializer!!.whenInitialized(act, AdActionLambda(0, act))
            }
        }
    }

    /** showLoading */
    fun showLoading() {
        val ctxBase = context!!
        val dialog = DialogState()
        dialog.context = ctxBase
        dialog.layout = LinearLayoutCompat(ctxBase, null, 0)
        dialog.progressBar = ProgressBar(ctxBase)
        dialog.messageView = AppCompatTextView(ctxBase, null)
        dialog.title = ""
        dialog.message = ""
        dialog.cancelable = true
        dialog.backgroundColor = Color.WHITE
        dialog.textColor = -14671840
        val message = context!!.getString(R.string.loading_message)
        dialog.title = ""
        dialog.message = message
        dialog.cancelable = false
        val fragmentManager = (context as FragmentActivity).supportFragmentManager
        // The layout is built and shown only when the state is not already marked as shown or
        // showing. isShown is set first.
        if (!dialog.isShown && !dialog.showing) {
            dialog.isShown = true
            val margin = ctxBase.resources.getDimension(R.dimen.loading_margin).toInt()
            val padding = ctxBase.resources.getDimension(R.dimen.loading_padding).toInt()
            val progressSize = AppUi.dpToPx(ctxBase, 50.0f).toInt()
            val messageView = dialog.messageView
            val layout = dialog.layout
            val textColor = dialog.textColor
            val backgroundColor = dialog.backgroundColor
            // The minimum row height is padding*2 + margin*2 + 50 dp. For example, padding 24,
            // margin 16 and 50 dp as 100 px give 48 + 32 + 100 = 180 px.
            val contentHeight = margin * 2 + AppUi.dpToPx(ctxBase, 50.0f).toInt()
            val layoutParams = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT)
            layout.setPaddingRelative(padding, padding, padding, padding)
            layout.setOrientation(LinearLayoutCompat.HORIZONTAL)
            layout.setLayoutParams(layoutParams)
            layout.setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
            layout.setBackgroundColor(backgroundColor)
            layout.setMinimumHeight(padding * 2 + contentHeight)
            val progressParams = LinearLayoutCompat.LayoutParams(progressSize, progressSize)
            progressParams.setMarginStart(margin)
            progressParams.topMargin = margin
            progressParams.setMarginEnd(margin)
            progressParams.bottomMargin = margin
            val progressBar = dialog.progressBar
            progressBar.setLayoutParams(progressParams)
            layout.addView(progressBar)
            val messageParams = LinearLayoutCompat.LayoutParams(0, LinearLayoutCompat.LayoutParams.WRAP_CONTENT, 1.0f)
            messageParams.setMarginStart(margin)
            messageParams.topMargin = margin
            messageParams.setMarginEnd(margin)
            messageParams.bottomMargin = margin
            messageView.setLayoutParams(messageParams)
            layout.addView(messageView)
            messageView.setTextColor(textColor)
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctxBase.resources.getDimension(R.dimen.loading_text_size))
            messageView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY)
            messageView.setTextDirection(View.TEXT_DIRECTION_LOCALE)
            // On API level 28 and above, Api28Impl also configures the message view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Api28Impl.configure(messageView)
            }
            messageView.setLineSpacing(ctxBase.resources.getDimension(R.dimen.loading_line_spacing), 1.0f)
            // Any earlier timer on this state is cancelled before the new one is scheduled, so
            // only one dismissal task is pending.
            val oldTimer = dialog.timer
            if (oldTimer != null) {
                oldTimer.cancel()
                dialog.timer = null
            }
            // dismiss the loading dialog after a timeout
            val newTimer = Timer()
            dialog.timer = newTimer
            // DialogTimerTask runs on the timer's own thread 20000 ms later.
            newTimer.schedule(DialogTimerTask(dialog), 20000L)
            val title = dialog.title
            // A blank title is not applied. The title was set to "" above, so no title is set
            // here.
            if (title != null && title.toString().trim().length != 0) {
                dialog.getDialog().setTitle(dialog.title)
            }
            val text = dialog.message
            if (text != null && text.toString().trim().length != 0) {
                messageView.setText(dialog.message)
            } else {
                messageView.setVisibility(View.GONE)
            }
            val builder = dialog.getDialog()
            val cancelable = dialog.cancelable
            // cancelable is false at this point, so both arguments passed to applyCancelable are
            // false.
            builder.applyCancelable(cancelable, cancelable)
            dialog.getDialog().setCustomView(layout)
            dialog.getDialog().showDialog(fragmentManager)
        }
        // DelayedTask with tag 1 runs on the main looper 1000 ms later, whether or not the dialog
        // was shown.
        val task = DelayedTask(1, dialog, this)
        Handler(Looper.getMainLooper()).postDelayed(
            TaskRunnable(2, task), 1000L
        )
    }

    companion object {
        /** main symbols */
        @JvmField
        val SYMBOLS = arrayOf<String?>("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B")
        /** control labels */
        @JvmField
        val CONTROL_LABELS = arrayOf<String?>("<", ">", "OK")
        /** encrypted preferences file, shared with RateAppFragment */
        const val PREFS_FILE = "numbb_secure_prefs"
    }
}
