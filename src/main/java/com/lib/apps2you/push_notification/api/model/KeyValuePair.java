/*
 * A Key/Value string pair, named that way in JSON by Gson, used for settings and user data.
 */
package com.lib.apps2you.push_notification.api.model;

import com.google.gson.annotations.SerializedName;

public class KeyValuePair {
    @SerializedName("Key")
    private String key;
    @SerializedName("Value")
    private String value;
}
