/*
 * The server's answer to a push registration, read by Gson from RegistrationGuid,
 * ForceRefreshToken and RegistrationSettingsList.
 */
package com.lib.apps2you.push_notification.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Registration {
    @SerializedName("RegistrationGuid")
    private String registrationGuid;
    @SerializedName("ForceRefreshToken")
    private String forceRefreshToken;
    @SerializedName("RegistrationSettingsList")
    private ArrayList<KeyValuePair> registrationSettingsList;

    public String getRegistrationGuid() {
        return registrationGuid;
    }

    /**
     * Returns the raw string, not a boolean; it is null when the server omits the key.
     */
    public String isForceRefreshToken() {
        return forceRefreshToken;
    }

    public ArrayList<KeyValuePair> getRegistrationSettingsList() {
        return registrationSettingsList;
    }
}
