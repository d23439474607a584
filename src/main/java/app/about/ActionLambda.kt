/*
 * Acts as a one-argument callback whose behavior depends on kind. Kind 0 dismisses a
 * MessageDialogFragment and tries to open a store details page. Any other kind completes a
 * CallbackToFutureAdapter completer from a coroutine Deferred. Target and argument are untyped and
 * cast inside invoke, so a wrong pairing with kind fails with a ClassCastException only when the
 * callback runs.
 */
package app.about

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.crypto.CipherHelper
import consent.ConsentController
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import java.util.concurrent.CancellationException

class ActionLambda
/**
 * Kind 0: target - the dialog to dismiss, argument - the Context.
 * Other kinds: target - the completer, argument - the job.
 */
(private val kind: Int, private val target: Any?, private val argument: Any?) : (Any?) -> Unit {
    override operator fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                value as MessageDialogFragment
                (target as MessageDialogFragment).dismissSafely()
                val consentController = ConsentController()
                var applicationId = ""
                // Any failure while decrypting is swallowed, so the intent below is still
                // attempted with whatever id was set.
                try {
                    applicationId = CipherHelper(3)
                        .decrypt(null, consentController.decryptString(11, AppUtils.sizeTable)).trim().toString()
                } catch (e: Exception) {
                }
                val ctx = argument as Context?
                if (ctx != null) {
                    // If no activity can handle the intent, startActivity throws; that is caught,
                    // so the dismissal above still stands.
                    try {
                        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId)))
                    } catch (e: Exception) {
                    }
                }
            }
            else -> {
                val error = value as Throwable?
                @Suppress("UNCHECKED_CAST")
                with(target as CallbackToFutureAdapter.Completer<Any?>) {
                    // A null value means the job ended normally. A CancellationException maps to a
                    // cancelled future, and any other throwable maps to a failed one.
                    if (error != null) {
                        if (error is CancellationException) {
                            setCancelled()
                        } else {
                            setException(error)
                        }
                    } else {
                        // A job that has not finished throws "This job has not completed yet";
                        // one that failed rethrows its stored throwable.
                        @OptIn(ExperimentalCoroutinesApi::class)
                        set((argument as Deferred<*>).getCompleted())
                    }
                }
            }
        }
    }
}
