package storage.preferences.objects;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Objects stored as JSON in the named preferences file.
 */
public class ObjectPreferences {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public ObjectPreferences(String name, Context context) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The object stored under key, or null when there is none or it cannot be read as type.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (json == null)
            return null;
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void putObject(Object value, String key) {
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }
}
