/*
 * Holds a single in-memory map of key to value for the whole process. All access is synchronized.
 * Values last until clear() is called or the process ends.
 */
package common.session.store;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept in memory for the current session only; cleared by the application.
 */
public class SessionStore {
    private static SessionStore instance;
    private final Map<String, Object> values = new HashMap<>();

    /**
     * The instance is created on the first call, and every later call returns that same instance.
     */
    public static synchronized SessionStore getInstance(Context context) {
        if (instance == null)
            instance = new SessionStore();
        return instance;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void clear() {
        values.clear();
    }
}
