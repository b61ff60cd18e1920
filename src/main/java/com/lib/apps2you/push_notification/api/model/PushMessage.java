/*
 * Holds one push status report. Gson writes it under the annotated names, so APICalls and
 * PushStatusStorage both serialize it as PushID, Status, IsBroadcast, Date, RefId, PushVersion and
 * RegistrationGuid.
 */
package com.lib.apps2you.push_notification.api.model;

import com.google.gson.annotations.SerializedName;

/** A received (3) or clicked (4) status waiting to be reported. */
public class PushMessage {
    @SerializedName("PushID")
    private String pushId;
    @SerializedName("Status")
    private int status;
    /**
     * The Java name differs from the JSON key IsBroadcast; the constructor's pushType argument
     * lands here.
     */
    @SerializedName("IsBroadcast")
    private int pushType;
    /**
     * A long number, stored in whatever unit the caller passes.
     */
    @SerializedName("Date")
    private long date;
    @SerializedName("RefId")
    private String refId;
    @SerializedName("PushVersion")
    private String pushVersion;
    @SerializedName("RegistrationGuid")
    private String registrationGuid;

    public PushMessage(String pushId, int status, int pushType, long date, String refId, String pushVersion, String registrationGuid) {
        this.pushId = pushId;
        this.status = status;
        this.pushType = pushType;
        this.date = date;
        this.refId = refId;
        this.pushVersion = pushVersion;
        this.registrationGuid = registrationGuid;
    }
}
