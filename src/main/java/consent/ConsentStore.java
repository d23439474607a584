package consent;

import android.app.Application;
import android.content.SharedPreferences;

import prefs.PrefsReader;

import java.util.HashMap;
import java.util.Map;

/**
 * The consent status lives in the app's preferences under "consent_status" (0 unknown, 1 not
 * required, 2 required, 3 obtained). The form content of the last reply is kept in memory only.
 */
public final class ConsentStore {
    /** Prefix of the values the form asked to keep ("write"); they go back as stored_infos_map. */
    public static final String INFO_PREFIX = "consent_info_";
    public final SharedPreferences preferences;
    public volatile String formContent;

    public ConsentStore(Application application) {
        this.preferences = PrefsReader.getPreferences(application);
    }

    public Map<String, String> storedInfos() {
        Map<String, String> infos = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(INFO_PREFIX)) {
                infos.put(entry.getKey().substring(INFO_PREFIX.length()), String.valueOf(entry.getValue()));
            }
        }
        return infos;
    }

    public int getStatus() {
        return preferences.getInt("consent_status", 0);
    }
}
