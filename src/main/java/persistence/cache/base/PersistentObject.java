package persistence.cache.base;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

/**
 * An object whose fields persist as JSON in preferences, one entry per subclass: load fills this
 * instance from the stored entry and returns it, notifyOnChange stores it again.
 */
public abstract class PersistentObject {
    private static final String PREFS_NAME = "CACHE_OBJECTS";
    private transient Context context;

    public PersistentObject load(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String json = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(getClass().getName(), null);
        if (json != null)
            new GsonBuilder().registerTypeAdapter(getClass(), (InstanceCreator<PersistentObject>) type -> this).create().fromJson(json, getClass());
        return this;
    }

    protected void notifyOnChange() {
        if (context != null)
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(getClass().getName(), new GsonBuilder().create().toJson(this)).apply();
    }
}
