package consent;

import android.app.Application;
import android.content.SharedPreferences;

import inject.ProviderSlots;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The three fields hold what each kind needs, like ConsentController's:
 * kind 0 (sdk provider, handler provider, store provider): get() gives the form's second handler;
 * kind 1 (application, store, executor): that handler, storing the form's "write" values;
 * kind 2 (package name, publisher name, version): the app described in a request;
 * kind 3 (store provider, slots, dispatcher provider): get() gives the ConsentForm.
 */
public final class AppInfo implements Provider, ActionHandler {
    public final Object packageName;
    public final Object publisherDisplayName;
    public final Object version;
    public final int kind;

    public AppInfo(Object packageName, Object publisherDisplayName, Object version, int kind) {
        this.packageName = packageName;
        this.publisherDisplayName = publisherDisplayName;
        this.version = version;
        this.kind = kind;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 0:
                return ((Provider) publisherDisplayName).get();
            case 3:
                // The request controller: the application, the store, the worker executor, the
                // main-thread dispatcher, the SDK info, and the slots that build form controllers.
                ProviderSlots slots = (ProviderSlots) publisherDisplayName;
                Application application = slots.appContextHolder.application;
                return new ConsentForm(new ConsentController(application, slots.appContextHolder,
                        ((Provider) packageName).get(), slots.executorProvider.get(), ((Provider) version).get(),
                        slots.sdkInfoProvider.get(), slots, null));
            default:
                throw new UnsupportedOperationException("AppInfo kind " + kind + " provides nothing");
        }
    }

    /** Kind 1 takes "write": each argument is kept in the store for the next request. */
    @Override
    public boolean handleAction(String action, JSONObject data) {
        if (kind != 1 || !"write".equals(action)) {
            return false;
        }
        SharedPreferences.Editor editor = ((ConsentStore) publisherDisplayName).preferences.edit();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            editor.putString(ConsentStore.INFO_PREFIX + key, data.optString(key));
        }
        editor.apply();
        return true;
    }
}
