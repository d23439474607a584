package app.about

import android.app.Activity

/**
 * Deferred action chosen by kind. Kinds 0 to 2 bind a fragment's views, so the view must exist or
 * requireView throws. Kind 3 finishes the activity's task.
 */
class ViewActionLambda
/**
 * Kind 0: Fragment fn.
 * Kind 1: Fragment fn.
 * Kind 2: Fragment fn.
 * Kind 3: Context fn.
 */
(private val kind: Int, private val fn: Any?) : () -> Unit {
    override operator fun invoke() { when (kind) {
        0 -> {
            val fragment = fn as AboutFragment
            fragment.setupViews(fragment.requireView())
            Unit
        }
        1 -> {
            val fragment = fn as MastermindFragment
            fragment.bindViews(fragment.requireView())
            Unit
        }
        2 -> {
            val fragment = fn as ConsentFragment
            fragment.bindViews(fragment.requireView())
            Unit
        }
        3 -> {
            (fn as? Activity)?.finishAffinity()
            Unit
        }
    } }
}
