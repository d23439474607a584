/*
 * Turns each submitted Mastermind guess into a list row showing four symbols plus its strike and
 * ball counts. Recycled row views are reused, or a new one is inflated when none is passed. Colors
 * and the row background come from AppUi's static theme fields, so loadThemeColors must have run
 * first.
 */
package app.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import com.braleria.numbb.R;
import kotlin.text.StringsKt;

public final class RecordAdapter extends ArrayAdapter<SubmittedAnswer> {
    public final int itemLayoutId;
    public final ArrayList<SubmittedAnswer> items;
    public final LayoutInflater inflater;
    /**
     * Used as a modulus to map answer values onto indices of MastermindFragment.SYMBOLS, which
     * therefore needs at least 12 entries.
     */
    public final int symbolCount;

    public RecordAdapter(Context context, ArrayList<SubmittedAnswer> list) {
        super(context, R.layout.listitem_iqbaseball_answer, list);
        this.itemLayoutId = R.layout.listitem_iqbaseball_answer;
        this.items = list;
        this.inflater = LayoutInflater.from(context);
        this.symbolCount = 12;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = this.inflater.inflate(this.itemLayoutId, parent, false);
        }

        ArrayList<SubmittedAnswer> items = this.items;
        SubmittedAnswer answer = null;
        // For a position outside the list, the view is returned without being bound.
        if (position >= 0 && position <= CollectionsKt.getLastIndex(items)) {
            answer = items.get(position);
        }
        if (answer == null) {
            return view;
        }

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.subLayout);
        // Passing false gives a fixed background in the end color that ignores pressed and
        // selected states.
        AppUi.applyButtonBackground(layout, false);

        TextView text = (TextView) view.findViewById(R.id.subText);
        text.setTextColor(AppUi.textColorPrimary);
        String[] symbols = MastermindFragment.SYMBOLS;
        int stride = this.symbolCount;
        // The modulus wraps values of 12 or more, so 14 gives index 2. Answers must be
        // non-negative, because Java's % keeps the sign.
        int slotA = (answer.answerA) % stride;
        int slotB = (answer.answerB) % stride;
        int slotC = (answer.answerC) % stride;
        int slotD = (answer.answerD) % stride;
        String pattern = "%A %B %C %D";
        // Each placeholder is replaced in turn, giving the four symbols separated by single
        // spaces.
        pattern = StringsKt.replace(pattern, "%A", symbols[slotA], false);
        pattern = StringsKt.replace(pattern, "%B", symbols[slotB], false);
        pattern = StringsKt.replace(pattern, "%C", symbols[slotC], false);
        pattern = StringsKt.replace(pattern, "%D", symbols[slotD], false);
        text.setText(pattern);

        TextView strike = (TextView) view.findViewById(R.id.recStrike);
        strike.setTextColor(AppUi.textColorSecondary);
        // The count is put in front of the letter, so 2 strikes shows "2S" and 1 ball shows "1B".
        strike.setText(StringsKt.replace("%dS", "%d", String.valueOf(answer.countStrike), false));

        TextView ball = (TextView) view.findViewById(R.id.recBall);
        ball.setTextColor(AppUi.textColorTertiary);
        ball.setText(StringsKt.replace("%dB", "%d", String.valueOf(answer.countBall), false));

        return view;
    }
}
