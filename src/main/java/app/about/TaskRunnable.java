package app.about;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.widget.EditText;

import androidx.emoji2.text.q_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.braleria.numbb.ActivityNB;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.datepicker.DateSelector;
import com.google.android.material.motion.MaterialBackOrchestrator;
import com.google.firebase.installations.FirebaseInstallations;

import compat.TraceSupport;
import dispatch.DispatchRunnable;
import emoji.EmojiMetadataRepo;
import fonts.FontEntry;
import functions.Function1;
import loading.LoadCallback;
import metadata.MetadataReader;
import recreate.ActivityRecreator;
import recreate.RecreateCallbacks;
import typeface.FontFileUtil;
import typeface.TypefaceSupport;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/** Runs one of several small deferred tasks on {@code target}, chosen by {@code taskId}. */
public final class TaskRunnable implements Runnable {
    public final int taskId;
    public final Object target;

    public TaskRunnable(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }
    @Override
    public final void run() {
        // taskId selects both the action and the type that target is cast to. A mismatched pair
        // throws ClassCastException.
        switch (taskId) {
            case 0:
                ActivityNB activityNB = (ActivityNB) target;
                // The pending action is cleared before navigating, so a repeated run does not
                // navigate twice. The flag is set even when nothing was pending.
                int nNextAction = activityNB.pendingAction;
                if (nNextAction != 0) {
                    activityNB.pendingAction = 0;
                    AppUtils.navigateTo(activityNB, nNextAction);
                }
                activityNB.isPendingAction = true;
                return;
            case 1:
                AdSdkInitializer adSdkInitializer = (AdSdkInitializer) target;
                // Only acts while initializing is set, so a second run does nothing. The flags
                // flip before the callbacks run, each callback gets isAdapterReady(), and the list
                // is cleared so each callback fires once.
                if (adSdkInitializer.initializing) {
                    adSdkInitializer.initializing = false;
                    adSdkInitializer.initialized = true;
                    ArrayList<Function1> pendingCallbacks = adSdkInitializer.pendingCallbacks;
                    Iterator it = pendingCallbacks.iterator();
                    while (it.hasNext()) {
                        ((Function1) it.next()).invoke(AdSdkInitializer.isAdapterReady());
                    }
                    pendingCallbacks.clear();
                }
                return;
            case 2:
                ((DelayedTask) target).run();
                return;
            case 3:
                ((Runnable) target).run();
                return;
            case 4:
                androidx.fragment.app.FragmentActivity fragmentActivity = (androidx.fragment.app.FragmentActivity) target;
                fragmentActivity.invalidateOptionsMenu();
                return;
            case 5:
                androidx.activity.j_2 holder = (androidx.activity.j_2) target;
                // The stored runnable runs at most once because it is nulled after running. If it
                // is null, nothing happens.
                Runnable runnable = holder.b;
                if (runnable != null) {
                    runnable.run();
                    holder.b = null;
                    return;
                }
                return;
            case 6:
                androidx.activity.l.a((androidx.activity.l) target);
                return;
            case 7:
                q_2 loader = (q_2) target;
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                Throwable failure;
                // Any failure below, including a bad result code, a missing buffer or a missing
                // typeface, ends in onFailed with that throwable. b() runs after both success and
                // failure.
                try {
                    FontEntry font = loader.c();
                    int resultCode = font.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Only result code 0 continues. Code 1, for example, throws "fetchFonts result
                    // is not OK. (1)".
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    EmojiMetadataRepo repo;
                    try {
                        int traceMode = TraceSupport.mode;
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.a;
                        Typeface typeface = TypefaceSupport.impl.createFromFonts(context, new FontEntry[]{font}, 0);
                        MappedByteBuffer buffer = FontFileUtil.mapFile(loader.a, font.uri);
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        // The inner trace section closes in its own finally before the outer one,
                        // so begin and end stay paired even when creating the repo throws.
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            repo = new EmojiMetadataRepo(typeface, MetadataReader.read(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read and invoked while holding d, the same lock the early h
                    // check used.
                    synchronized (loader.d) {
                        LoadCallback callback = loader.h;
                        if (callback != null) {
                            callback.onLoaded(repo);
                        }
                    }
                    loader.b();
                    return;
                } catch (Throwable th) {
                    failure = th;
                }
                synchronized (loader.d) {
                    LoadCallback callback = loader.h;
                    if (callback != null) {
                        callback.onFailed(failure);
                    }
                }
                loader.b();
                return;
            case 8:
                ProcessLifecycleOwner lifecycleOwner = (ProcessLifecycleOwner) target;
                int resumedCount = lifecycleOwner.b;
                LifecycleRegistry registry = lifecycleOwner.f;
                // ON_PAUSE is sent only when b is 0, and that also sets c. ON_STOP additionally
                // needs a to be 0 and c set, and it is checked after the pause step, so in a
                // single run the pause always comes first.
                if (resumedCount == 0) {
                    lifecycleOwner.c = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (lifecycleOwner.a == 0 && lifecycleOwner.c) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    lifecycleOwner.d = true;
                }
                return;
            case 9:
                CarouselLayoutManager.d((CarouselLayoutManager) target);
                return;
            case 10:
                DateSelector.a((EditText) target);
                return;
            case 11:
                ((MaterialBackOrchestrator) target).startListeningForBackCallbacksWithPriorityOverlay();
                return;
            case 12:
                FirebaseInstallations.d((FirebaseInstallations) target);
                return;
            default:
                // A finishing activity is left alone. Otherwise it is recreated on every path.
                Activity activity = (Activity) target;
                if (activity.isFinishing()) {
                    return;
                }
                int sdkInt = Build.VERSION.SDK_INT;
                boolean needsRelaunch = true;
                // From API 28 a plain recreate is used and none of the reflective fields are read.
                if (sdkInt >= 28) {
                    Class recreatorThreadClass = ActivityRecreator.activityThreadClass;
                    activity.recreate();
                    return;
                }
                Class threadClass = ActivityRecreator.activityThreadClass;
                // The reflective relaunch method is used only on API 26 and 27. Older levels call
                // recreate inside the same callback registration.
                if (sdkInt != 26 && sdkInt != 27) {
                    needsRelaunch = false;
                }
                // The reflective path needs a stop method, and on 26 or 27 also the relaunch
                // method. Without them it goes straight to the plain recreate.
                Method method = ActivityRecreator.relaunchMethod;
                // Any failure of the reflective relaunch falls back to a plain recreate below.
                if ((!needsRelaunch || method != null) && (ActivityRecreator.stopMethod != null || ActivityRecreator.fallbackStopMethod != null)) {
                    try {
                        Object token = ActivityRecreator.tokenField.get(activity);
                        // A null token or main thread also falls through to the plain recreate at
                        // the end.
                        if (token != null) {
                            Object mainThread = ActivityRecreator.mainThreadField.get(activity);
                            if (mainThread != null) {
                                Application application = activity.getApplication();
                                RecreateCallbacks callbacks = new RecreateCallbacks(activity);
                                // The callbacks are registered before the relaunch. The second
                                // post sits in finally, so it is queued even if the relaunch
                                // throws.
                                application.registerActivityLifecycleCallbacks(callbacks);
                                Handler handler = ActivityRecreator.mainHandler;
                                handler.post(new DispatchRunnable(19, callbacks, token));
                                try {
                                    if (needsRelaunch) {
                                        // The nine arguments must match the reflected signature. A
                                        // mismatch throws; after the finally post, the catch falls
                                        // through to the plain recreate.
                                        method.invoke(mainThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                    } else {
                                        activity.recreate();
                                    }
                                } finally {
                                    handler.post(new DispatchRunnable(20, application, callbacks));
                                }
                                return;
                            }
                        }
                    } catch (Throwable unused) {
                    }
                }
                activity.recreate();
        }
    }

}
