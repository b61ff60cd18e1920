/*
 * Gson fills both fields from the JSON keys Data and Message. Either field stays null when its key
 * is absent from the body.
 */
package com.lib.apps2you.push_notification.api.model;

import com.google.gson.annotations.SerializedName;

/** Envelope of every push server answer. */
public class ApiResponse<T> {
    @SerializedName("Data")
    private T data;
    @SerializedName("Message")
    private String message;

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
