/*
 * Sends a click on one of a `MessageDialogFragment`'s three buttons to that button's listener.
 * Kind 0 uses the positive listener, kind 1 the neutral one, and any other kind the negative one.
 * When the listener is missing, the click just dismisses the dialog, so each button at least
 * closes it.
 */
package app.about

import android.view.View

class ViewClickListener(
    val dialog: MessageDialogFragment,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val d = dialog
                // The listener is read at click time, so a listener set after the button was wired
                // still takes effect.
                val listener = d.positiveListener
                if (listener != null) {
                    @Suppress("UNCHECKED_CAST")
                    (listener as (MessageDialogFragment) -> Unit).invoke(d)
                } else {
                    d.dismissSafely()
                }
            }
            1 -> {
                val d = dialog
                val listener = d.neutralListener
                if (listener != null) {
                    @Suppress("UNCHECKED_CAST")
                    (listener as (MessageDialogFragment) -> Unit).invoke(d)
                } else {
                    d.dismissSafely()
                }
            }
            else -> {
                val d = dialog
                val listener = d.negativeListener
                if (listener != null) {
                    // Unlike the other two branches, the negative listener is called without a
                    // cast.
                    listener.invoke(d)
                } else {
                    d.dismissSafely()
                }
            }
        }
    }
}
