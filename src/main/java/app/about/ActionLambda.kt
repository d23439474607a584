package app.about

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.concurrent.futures.j_2
import codec.StringCodec
import consent.ConsentController
import o2.H_2
import o2.k_2
import o2.s_2
import o2.v_2
import java.util.concurrent.CancellationException

/**
 * Callback chosen by kind. Kind 0 closes a dialog and opens the store listing. Every other kind
 * passes a job's outcome to a completer.
 */
class ActionLambda
/**
 * Kind 0: Param 0 - the dialog to dismiss, Param 1 - the Context.
 * Other kinds: Param 0 - the completer, Param 1 - the job.
 */
(private val kind: Int, private val fn0: Any?, private val fn1: Any?) : (Any?) -> Unit {
    override operator fun invoke(p: Any?) {
        when (kind) {
            0 -> {
                // The argument is only cast, so anything other than a MessageDialogFragment
                // throws.
                p as MessageDialogFragment
                (fn0 as MessageDialogFragment).dismissSafely()
                val consentController = ConsentController()
                var applicationId = ""
                // Any failure while decoding the id is ignored.
                try {
                    applicationId = StringCodec(3)
                        .decode(null, consentController.decryptString(11, AppUtils.sizeTable)).trim().toString()
                } catch (e: Exception) {
                }
                val ctx = fn1 as Context?
                if (ctx != null) {
                    // Launch errors, such as no app handling market links, are swallowed.
                    try {
                        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId)))
                    } catch (e: Exception) {
                    }
                }
            }
            else -> {
                // A null throwable means success. Cancellation is forwarded as cancel(true) and
                // any other error as setException.
                val t = p as Throwable?
                with(fn0 as j_2) {
                    if (t != null) {
                        if (t is CancellationException) {
                            d = true
                            b?.run {
                                if (b.cancel(true)) {
                                    // The references are cleared only when the completion took
                                    // effect.
                                    this@with.a = null; this@with.b = null; this@with.c = null
                                }
                            }
                        } else {
                            d = true
                            b?.run {
                                if (b.setException(t)) {
                                    this@with.a = null; this@with.b = null; this@with.c = null
                                }
                            }
                        }
                    } else {
                        val v = fn1 as v_2
                        // An H_2 state means the job has not finished, so reading it throws. A k_2
                        // state rethrows its stored throwable.
                        val result = when (
                            val state: Any? = v.r()
                        ) {
                            is H_2 -> {
                                throw IllegalStateException(
                                    "This job has not completed yet"
                                )
                            }
                            is k_2 -> throw state.a
                            else -> s_2.i(state)
                        }
                        d = true
                        b?.run {
                            if (b.set(result)) {
                                this@with.a = null; this@with.b = null; this@with.c = null
                            }
                        }
                    }
                }
            }
        }
    }
}
