/*
 * Holds three actions on a RateAppFragment, chosen by task. Index 0 navigates the host activity
 * with code 100. Index 1 checks the app's package name and installer against expected values and
 * runs action 0 only when the checks pass. Any other value rebinds the fragment's views. If the
 * checks fail, or the context is null, AppUi.showUpdateDialog is called instead.
 */
package app.about

import android.content.Context
import android.os.Build
import androidx.fragment.app.FragmentActivity
import app.crypto.CipherHelper
import consent.ConsentController

class ReviewCheckLambda : () -> Unit {

    val task: Int
    val owner: RateAppFragment

    constructor(owner: RateAppFragment, task: Int) {
        this.task = task
        this.owner = owner
    }

    override fun invoke() {
        when (task) {
            0 -> {
                val context: Context = owner.hostContext
                // Requires the host context to be a FragmentActivity; the cast throws otherwise.
                AppUtils.navigateTo(context as FragmentActivity, 100)
            }
            1 -> {
                var expectedInstaller = ""
                val fragment = owner
                val ctx: Context? = fragment.hostContext
                // Built up front so that a passing check can run the navigation action directly.
                val onVerified = ReviewCheckLambda(fragment, 0)
                val mask = ConsentController()
                val checkValue = CipherHelper(3).decrypt(null, mask.decryptString(3, AppUtils.offsetTable))
                // Compares the package name and the installer with the expected values
                if (ctx != null) {
                    var packageName = ""
                    try {
                        packageName = ctx.applicationContext.packageName
                    } catch (e: Exception) {
                    }
                    val ownPackage = packageName.trim().toString()
                    var expectedPackage = ""
                    try {
                        expectedPackage = CipherHelper(3).decrypt(null, mask.decryptString(11, AppUtils.sizeTable)).trim().toString()
                    } catch (e: Exception) {
                    }
                    val eligibilityCheck = ownPackage == expectedPackage

                    // From API 30 the initiating package of the install source is used; below
                    // that, the installer package name is used. Any exception or null result gives
                    // an empty name.
                    var installerPackage: String
                    try {
                        val packageManager = ctx.packageManager
                        if (Build.VERSION.SDK_INT >= 30) {
                            val sourceInfo = packageManager.getInstallSourceInfo(ctx.applicationContext.packageName)
                            val initiatingPackage = sourceInfo.initiatingPackageName
                            installerPackage = initiatingPackage ?: ""
                        } else {
                            installerPackage = packageManager.getInstallerPackageName(ctx.applicationContext.packageName) ?: ""
                        }
                    } catch (e: Exception) {
                        installerPackage = ""
                    }
                    val installer = installerPackage.trim().toString()
                    try {
                        expectedInstaller = CipherHelper(3).decrypt(null, mask.decryptString(13, AppUtils.spacingTable)).trim().toString()
                    } catch (e: Exception) {
                    }
                    val installerAllowed = installer == expectedInstaller

                    // The first isWithinDateRange result can replace a failed package comparison,
                    // and the second a failed installer comparison.
                    val debug = AppUtils.isWithinDateRange(checkValue, true)
                    val verification = AppUtils.isWithinDateRange(checkValue, false)
                    // Example: a matching package with a different installer passes only when the
                    // second range check is true.
                    if ((eligibilityCheck || debug) && (installerAllowed || verification)) {
                        onVerified.invoke()
                        return
                    }
                }

                // Reached when ctx is null or when either pair of conditions fails.
                AppUi.showUpdateDialog(ctx, 0L, true, ViewActionLambda(3, ctx))
            }
            else -> {
                val rateAppFragment = owner
                // requireView throws when the fragment has no view, so this must run between
                // onViewCreated and the destruction of the view.
                rateAppFragment.bindViews(rateAppFragment.requireView())
            }
        }
    }
}
