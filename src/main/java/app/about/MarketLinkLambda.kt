package app.about

import android.content.Context
import android.content.Intent
import android.net.Uri

class MarketLinkLambda : (MessageDialogFragment) -> Unit {

    val task: Int
    val context: Context?

    constructor(context: Context?, task: Int) {
        this.task = task
        this.context = context
    }

    override fun invoke(dialog: MessageDialogFragment) {
        when (task) {
            0 -> {
                dialog.dismissSafely()
                val storeUri = AppUi.readConfigString()
                try {
                    // A null context throws inside this try, so no activity starts; a device with
                    // no app for the intent also ends in the empty catch.
                    val intent = Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=$storeUri"))
                    context!!.startActivity(intent)
                } catch (e: java.lang.Exception) {
                }
            }

            else -> {
                // Works the same as index 0, except that the null check skips the launch instead
                // of throwing.
                dialog.dismissSafely()
                val storeUri = AppUi.readConfigString()
                if (context != null) {
                    try {
                        val intent = Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=$storeUri"))
                        context.startActivity(intent)
                    } catch (e: java.lang.Exception) {
                    }
                }
            }
        }
    }
}
