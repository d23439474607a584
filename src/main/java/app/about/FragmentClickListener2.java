/*
 * Dispatches clicks on a Mastermind game screen to its fragment. One listener class serves both
 * the give-up control and the keypad and slot views, and the kind passed at construction picks the
 * path. On the keypad path the tapped view's id maps either to an integer key code sent to
 * onKeyPressed, or to a slot number written into the fragment's currentSlot, followed by a label
 * refresh. The fragment's isRunning flag gates every path except giving up.
 */
package app.about;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.braleria.numbb.R;

/**
 * One listener type for several controls. kind 0 handles keypad and slot taps, kind 1 gives up.
 */
public final class FragmentClickListener2 implements View.OnClickListener {
    /**
     * Only the value 1 is checked. Any other value takes the keypad and slot path.
     */
    public final int kind;
    /**
     * Must be a MastermindFragment, or the casts in onClick throw ClassCastException.
     */
    public final Fragment fragment;

    public FragmentClickListener2(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Giving up does not check isRunning.
        if (this.kind == 1) {
            ((MastermindFragment) this.fragment).showQuitDialog();
            return;
        }
        MastermindFragment fragment = (MastermindFragment) this.fragment;
        // While the game is not running, keypad and slot taps are ignored.
        if (fragment.isRunning) {
            int id = v.getId();
            switch (id) {
                case R.id.priv_mySymbol_0:
                    fragment.onKeyPressed(0);
                    break;
                case R.id.priv_mySymbol_1:
                    fragment.onKeyPressed(1);
                    break;
                // The letter symbols continue the digit codes, so A sends 10 and B sends 11.
                case R.id.priv_mySymbol_A:
                    fragment.onKeyPressed(10);
                    break;
                case R.id.priv_mySymbol_B:
                    fragment.onKeyPressed(11);
                    break;
                // The control keys send 12 to 14, just above the symbol codes, so onKeyPressed
                // tells symbols and controls apart by one integer range.
                case R.id.priv_myControl_0:
                    fragment.onKeyPressed(12);
                    break;
                case R.id.priv_myControl_1:
                    fragment.onKeyPressed(13);
                    break;
                case R.id.priv_myControl_2:
                    fragment.onKeyPressed(14);
                    break;
                case R.id.priv_mySymbol_2:
                    fragment.onKeyPressed(2);
                    break;
                case R.id.priv_mySymbol_3:
                    fragment.onKeyPressed(3);
                    break;
                case R.id.priv_mySymbol_4:
                    fragment.onKeyPressed(4);
                    break;
                case R.id.priv_mySymbol_5:
                    fragment.onKeyPressed(5);
                    break;
                case R.id.priv_mySymbol_6:
                    fragment.onKeyPressed(6);
                    break;
                case R.id.priv_mySymbol_7:
                    fragment.onKeyPressed(7);
                    break;
                case R.id.priv_mySymbol_8:
                    fragment.onKeyPressed(8);
                    break;
                case R.id.priv_mySymbol_9:
                    fragment.onKeyPressed(9);
                    break;
                default:
                    // Ids that match neither a key nor a slot fall through here and change
                    // nothing.
                    switch (id) {
                        case R.id.priv_myAdd_record_slot_1:
                            // Slots are numbered 1 to 4. The labels are refreshed after each
                            // change so the chosen slot shows at once.
                            fragment.currentSlot = 1;
                            fragment.updateSlotLabels();
                            break;
                        case R.id.priv_myAdd_record_slot_2:
                            fragment.currentSlot = 2;
                            fragment.updateSlotLabels();
                            break;
                        case R.id.priv_myAdd_record_slot_3:
                            fragment.currentSlot = 3;
                            fragment.updateSlotLabels();
                            break;
                        case R.id.priv_myAdd_record_slot_4:
                            fragment.currentSlot = 4;
                            fragment.updateSlotLabels();
                            break;
                    }
            }
        }
    }
}
