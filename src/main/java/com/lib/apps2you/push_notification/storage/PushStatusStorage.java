/*
 * Keeps the queue as one JSON array string under a single preferences key. Every change reads the
 * whole list, edits it in memory and writes it back with commit, so the write is done before the
 * method returns. All methods are synchronized on the class, so one method's read-modify-write
 * cannot interleave with another call in the same process.
 */
package com.lib.apps2you.push_notification.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.apps2you.push_notification.api.model.PushMessage;

import java.util.ArrayList;

/** Push statuses not yet reported to the server, kept in preferences. */
public class PushStatusStorage {
    private static final String PREFS = "PUSH_STATUS";
    private static final String KEY = "MESSAGES";

    public static synchronized void addPushMessage(Context context, PushMessage message) {
        ArrayList<PushMessage> list = getPushMessages(context);
        list.add(message);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, new Gson().toJson(list)).commit();
    }

    public static synchronized ArrayList<PushMessage> getPushMessages(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        // No stored value gives a new empty list, which callers may add to freely.
        if (json == null)
            return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<ArrayList<PushMessage>>() {
        }.getType());
    }

    /** Removes every stored copy of message, compared by its stored form. */
    public static synchronized void removePushMessage(Context context, PushMessage message) {
        Gson gson = new Gson();
        ArrayList<PushMessage> list = getPushMessages(context);
        // Equality is by Gson output, so every field must match, including Date and
        // RegistrationGuid.
        String sent = gson.toJson(message);
        // Walks backward so that removing index i does not shift entries not yet checked. For
        // example, in [A, B, A], removing A drops index 2 and then index 0, leaving [B].
        for (int i = list.size() - 1; i >= 0; i--)
            if (gson.toJson(list.get(i)).equals(sent))
                list.remove(i);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, gson.toJson(list)).commit();
    }

    public static synchronized void clearPushMessages(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).commit();
    }
}
