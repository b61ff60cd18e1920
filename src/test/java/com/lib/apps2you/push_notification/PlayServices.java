package com.lib.apps2you.push_notification;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import fm.nassifzeytoun.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays Google Play services for the app: issues the FCM token and hands it to the app's messaging service. */
public final class PlayServices {
    private PlayServices() {
    }

    /**
     * The Firebase SDK keeps the token Google Play services issued in its token store (a static of FirebaseInstanceId,
     * made for the first FirebaseApp), through the store's own save(subtype, sender, scope, token, appVersion), or
     * with null its remove(subtype, sender, scope).
     */
    public static void keepToken(String token) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FirebaseInstanceId.getInstance();
        String sender = app.getString(R.string.gcm_defaultSenderId);
        Object[] args = token == null ? new Object[]{"", sender, "*"} : new Object[]{"", sender, "*", token,
                String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode)};
        for (Field store : FirebaseInstanceId.class.getDeclaredFields())
            for (Method call : store.getType().getDeclaredMethods())
                if (Modifier.isStatic(store.getModifiers()) && call.getReturnType() == void.class && call.getParameterCount() == args.length
                        && Arrays.stream(call.getParameterTypes()).allMatch(t -> t == String.class)) {
                    store.setAccessible(true);
                    call.setAccessible(true);
                    call.invoke(store.get(null), args);
                }
    }

    /** What Google Play services does with a new token: the SDK's token store holds it, then onNewToken. */
    public static PushControllerFcm handToken(String token) throws Exception {
        keepToken(token);
        PushControllerFcm service = Robolectric.buildService(PushControllerFcm.class).create().get();
        service.onNewToken(token);
        return service;
    }
}
