/*
 * A language entry with ID and Name strings, set only by Gson.
 */
package com.lib.apps2you.push_notification.api.model;

import com.google.gson.annotations.SerializedName;

public class Language {
    @SerializedName("ID")
    private String id;
    @SerializedName("Name")
    private String name;
}
