/*
 * Acts as a no-argument callback that, by kind, rebinds the views of one of three fragments. For
 * kind 3, it calls finishAffinity on the target when that is an Activity, and otherwise does
 * nothing.
 */
package app.about

import android.app.Activity

class ViewActionLambda
/**
 * Kind 0: Fragment target.
 * Kind 1: Fragment target.
 * Kind 2: Fragment target.
 * Kind 3: Context target.
 */
(private val kind: Int, private val target: Any?) : () -> Unit {
    override operator fun invoke() { when (kind) {
        0 -> {
            val fragment = target as AboutFragment
            // requireView throws if the fragment has no view when this runs.
            fragment.setupViews(fragment.requireView())
            Unit
        }
        1 -> {
            val fragment = target as MastermindFragment
            fragment.bindViews(fragment.requireView())
            Unit
        }
        2 -> {
            val fragment = target as ConsentFragment
            fragment.bindViews(fragment.requireView())
            Unit
        }
        3 -> {
            (target as? Activity)?.finishAffinity()
            Unit
        }
    } }
}
