/*
 * Only forwards the preferences file name and context to the parent constructor; all behaviour is
 * inherited.
 */
package storage.prefs.json;

import android.content.Context;

/**
 * Older name of storage.preferences.objects.ObjectPreferences.
 */
public class ObjectPreferences extends storage.preferences.objects.ObjectPreferences {
    public ObjectPreferences(String name, Context context) {
        super(name, context);
    }
}
