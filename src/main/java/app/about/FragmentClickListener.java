/*
 * Handles a ConsentFragment button click, with the branch fixed by the action code given to the
 * constructor.
 */
package app.about;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

/**
 * Click handler for a ConsentFragment button. Action 0 navigates to destination 930; every other
 * value pops the parent fragment manager's back stack.
 */
public final class FragmentClickListener implements View.OnClickListener {

    public final int action;
    public final ConsentFragment fragment;

    @Override
    public final void onClick(View view) {
        int selected = this.action;
        Context context = null;
        ConsentFragment fragment = this.fragment;
        switch (selected) {
            case 0:
                // hostContext is read at click time; when it is null, null goes through the cast
                // and into navigateTo.
                Context context2 = fragment.hostContext;
                if (context2 != null) {
                    context = context2;
                }
                AppUtils.navigateTo((androidx.fragment.app.FragmentActivity) context, 930);
                return;
            default:
                FragmentManager fragmentManager = fragment.getParentFragmentManager();
                // popBackStack is asynchronous: the pop is queued and runs on the manager's next
                // pending-operations pass, so the fragment is still attached when onClick returns.
                fragmentManager.popBackStack();
                return;
        }
    }

    public FragmentClickListener(ConsentFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
}
