/*
 * Stores the Registration as JSON under one key in its own preferences file. getRegistration turns
 * a missing or unreadable value into PushRegistrationException. saveRegistration refuses a
 * registration without a guid. saveObject writes any object under any key in the same file, and
 * every write uses commit, which is synchronous.
 */
package com.lib.apps2you.push_notification.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lib.apps2you.push_notification.PushResourceIds;
import com.lib.apps2you.push_notification.api.model.Registration;
import com.lib.apps2you.push_notification.exception.PushRegistrationException;

/** Keeps the push server's registration (and other push objects) as JSON in preferences. */
public class PushTokenRegistrar {
    private static final String PREFS = "PUSH_REGISTRATION";
    private static final String KEY_REGISTRATION = "REGISTRATION";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Registration getRegistration(Context context) {
        String json = prefs(context).getString(KEY_REGISTRATION, null);
        if (json == null)
            throw new PushRegistrationException(context.getString(PushResourceIds.error_registration_not_found));
        try {
            return new Gson().fromJson(json, Registration.class);
        } catch (RuntimeException e) {
            throw new PushRegistrationException(context.getString(PushResourceIds.error_corrupted_data));
        }
    }

    public static void saveRegistration(Context context, Registration registration) {
        // Checked before writing, so a bad value never replaces the stored registration.
        if (registration == null || registration.getRegistrationGuid() == null)
            throw new PushRegistrationException(context.getString(PushResourceIds.error_cannot_store_corrupted));
        saveObject(context, registration, KEY_REGISTRATION);
    }

    /**
     * After this, getRegistration throws the not-found exception until a new save.
     */
    public static void clearRegistration(Context context) {
        prefs(context).edit().remove(KEY_REGISTRATION).commit();
    }

    /**
     * A key equal to REGISTRATION here overwrites the registration without the guid check.
     */
    public static void saveObject(Context context, Object object, String key) {
        prefs(context).edit().putString(key, new Gson().toJson(object)).commit();
    }
}
