// Stand-in for Firebase Remote Config: it holds the values the console would serve (none until a
// test's own call sets them), and a fetch activates them.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> served = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private boolean fetchFails;
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** For tests: the value the console serves for the key (null serves none). */
    public static void setServed(String key, String value) {
        if (value == null) {
            getInstance().served.remove(key);
        } else {
            getInstance().served.put(key, value);
        }
    }

    /** For tests: whether fetches fail. */
    public static void setFetchFails(boolean fails) {
        getInstance().fetchFails = fails;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
        return Tasks.forResult(null);
    }

    /** Completes with true when the activated values changed. */
    public Task<Boolean> fetchAndActivate() {
        if (fetchFails) {
            return Tasks.forException(new IOException("fetch failed"));
        }
        // Ignores the stored minimum fetch interval, unlike Firebase, which serves cached values
        // until that interval has passed.
        boolean changed = !active.equals(served);
        active.clear();
        active.putAll(served);
        return Tasks.forResult(changed);
    }

    public Task<Boolean> activate() {
        // Always false and activates nothing; Firebase's activate makes the last fetched values
        // active.
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public Task<Void> reset() {
        active.clear();
        return Tasks.forResult(null);
    }
}
