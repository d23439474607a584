package app.about;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.braleria.numbb.R;
import com.google.android.material.datepicker.MaterialDatePicker;

/**
 * One listener type for several controls. kind 0 handles keypad and slot taps, kind 1 submits, and
 * any other kind requires the fragment to be a MaterialDatePicker.
 */
public final class FragmentClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Fragment fragment;

    public FragmentClickListener2(Fragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Submitting does not check inputEnabled.
        if (this.kind == 1) {
            ((MastermindFragment) this.fragment).submitAnswer();
            return;
        }
        if (this.kind != 0) {
            MaterialDatePicker.i((MaterialDatePicker) this.fragment, v);
            return;
        }
        MastermindFragment fragment = (MastermindFragment) this.fragment;
        // Key and slot taps are ignored while input is disabled.
        if (fragment.inputEnabled) {
            int id = v.getId();
            // Each key id maps to its own number from 0 to 14. The cases are not in numeric order.
            switch (id) {
                case R.id.key_0:
                    fragment.onKeyPressed(0);
                    break;
                case R.id.key_1:
                    fragment.onKeyPressed(1);
                    break;
                case R.id.key_10:
                    fragment.onKeyPressed(10);
                    break;
                case R.id.key_11:
                    fragment.onKeyPressed(11);
                    break;
                case R.id.key_12:
                    fragment.onKeyPressed(12);
                    break;
                case R.id.key_13:
                    fragment.onKeyPressed(13);
                    break;
                case R.id.key_14:
                    fragment.onKeyPressed(14);
                    break;
                case R.id.key_2:
                    fragment.onKeyPressed(2);
                    break;
                case R.id.key_3:
                    fragment.onKeyPressed(3);
                    break;
                case R.id.key_4:
                    fragment.onKeyPressed(4);
                    break;
                case R.id.key_5:
                    fragment.onKeyPressed(5);
                    break;
                case R.id.key_6:
                    fragment.onKeyPressed(6);
                    break;
                case R.id.key_7:
                    fragment.onKeyPressed(7);
                    break;
                case R.id.key_8:
                    fragment.onKeyPressed(8);
                    break;
                case R.id.key_9:
                    fragment.onKeyPressed(9);
                    break;
                default:
                    // Ids that are not keys may select a slot. Slots are numbered 1 to 4, not 0 to
                    // 3, and other ids are ignored.
                    switch (id) {
                        case R.id.slot_a:
                            fragment.currentSlot = 1;
                            fragment.updateSlotLabels();
                            break;
                        case R.id.slot_b:
                            fragment.currentSlot = 2;
                            fragment.updateSlotLabels();
                            break;
                        case R.id.slot_c:
                            fragment.currentSlot = 3;
                            fragment.updateSlotLabels();
                            break;
                        case R.id.slot_d:
                            fragment.currentSlot = 4;
                            fragment.updateSlotLabels();
                            break;
                    }
            }
        }
    }
}
