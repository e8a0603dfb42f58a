/* Stand-in for Firebase (Google's service, which can't be had here): remote config. setRemoteValues plays the console's part;
 * a fetch succeeds and activate makes the values it fetched the active ones. */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private static final Map<String, String> remote = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public static synchronized void setRemoteValues(Map<String, String> values) {
        remote.clear();
        remote.putAll(values);
    }

    /**
     * No minimum fetch interval applies here, unlike Firebase.
     */
    public Task<Void> fetch() {
        synchronized (FirebaseRemoteConfig.class) {
            fetched.clear();
            fetched.putAll(remote);
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> activate() {
        boolean changed = !active.equals(fetched);
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(changed);
    }

    public Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : active.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    public boolean getBoolean(String key) {
        String value = active.get(key);
        // Only "true" (any case) or "1" counts, whereas Firebase also accepts values such as "yes"
        // and "on".
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
    }
}
