/*
 * Wraps Google Mobile Ads initialization so that many callers can wait on one
 * `MobileAds.initialize` call. `whenInitialized` queues the callback while a start is in flight.
 * It answers at once when already initialized and the checked adapter is ready, and otherwise
 * starts initialization itself. `onInitializationComplete` then moves the follow-up work onto the
 * main thread through `TaskRunnable`.
 */
package app.about

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import java.util.ArrayList

class AdSdkInitializer : OnInitializationCompleteListener {
    @JvmField var initialized = false
    @JvmField var initializing = false
    lateinit var pendingCallbacks: ArrayList<(Boolean) -> Any?>

    companion object {
        @JvmStatic
        fun isAdapterReady(): Boolean {
            val status = MobileAds.getInitializationStatus()
            if (status == null) {
                return false
            }
            val map = status.adapterStatusMap
            // Only the first entry of `PayloadTable.table` is checked; a null entry looks up the
            // empty key.
            val expected = PayloadTable.table[0] as String?
            val adapterStatus = map[expected ?: ""]
            // A missing adapter entry yields null, which never equals READY, so the result is
            // false.
            return adapterStatus?.initializationState == AdapterStatus.State.READY
        }
    }

    fun whenInitialized(activity: Context, callback: (Boolean) -> Any?) {
        if (initializing) {
            pendingCallbacks.add(callback)
            return
        }
        // If `initialized` is true but the adapter is not ready, control falls through and
        // initialization is started again.
        if (initialized && isAdapterReady()) {
            callback(true)
            return
        }
        // Because `initializing` is set before the SDK call, callers arriving before completion
        // only queue their callbacks.
        initializing = true
        pendingCallbacks.add(callback)
        MobileAds.initialize(activity, this)
    }

    override fun onInitializationComplete(status: InitializationStatus) {
        val task = TaskRunnable(1, this)
        // On the main thread the work runs at once; elsewhere it is wrapped in a kind-3
        // `TaskRunnable` and posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run()
        else Handler(Looper.getMainLooper()).post(TaskRunnable(3, task))
    }
}
