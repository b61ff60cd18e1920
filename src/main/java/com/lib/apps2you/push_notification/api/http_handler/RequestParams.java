package com.lib.apps2you.push_notification.api.http_handler;

import java.util.LinkedHashMap;

/** Ordered key/value pairs of a push request (form fields or headers). */
public class RequestParams extends LinkedHashMap<String, String> {
    public void add(String key, String value) {
        put(key, value);
    }
}
