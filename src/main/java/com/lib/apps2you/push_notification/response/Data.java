/*
 * Describes a received push as a Serializable value built by chained setters. Each setter returns
 * this, so new Data().setPushID(id).setIsBroadcast(1) reads as one expression. The value can be
 * Java-serialized only because Notification is Serializable as well. Unset fields keep the Java
 * defaults: null, 0 or false.
 */
package com.lib.apps2you.push_notification.response;

import java.io.Serializable;

/** A received push: its notification, payload and reporting fields. */
public class Data implements Serializable {
    private Notification notification;
    private String dataPayload;
    private boolean closeOnClick;
    private String pushID;
    /**
     * An int flag, 0 until set; PushMessage carries the same kind of int under the IsBroadcast
     * key.
     */
    private int isBroadcast;
    private String pushVersion;
    private String refId;
    /**
     * Read through getEnableStatistics, and false until set.
     */
    private boolean enableStatistics;

    public Data setNotification(Notification notification) {
        this.notification = notification;
        return this;
    }

    public Data setDataPayload(String dataPayload) {
        this.dataPayload = dataPayload;
        return this;
    }

    public Data setCloseOnClick(boolean closeOnClick) {
        this.closeOnClick = closeOnClick;
        return this;
    }

    public Data setPushID(String pushID) {
        this.pushID = pushID;
        return this;
    }

    public Data setIsBroadcast(int isBroadcast) {
        this.isBroadcast = isBroadcast;
        return this;
    }

    public Data setPushVersion(String pushVersion) {
        this.pushVersion = pushVersion;
        return this;
    }

    public Data setRefId(String refId) {
        this.refId = refId;
        return this;
    }

    public Data setEnableStatistics(boolean enableStatistics) {
        this.enableStatistics = enableStatistics;
        return this;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getDataPayload() {
        return dataPayload;
    }

    public String getPushID() {
        return pushID;
    }

    public int getIsBroadcast() {
        return isBroadcast;
    }

    public String getRefId() {
        return refId;
    }

    public String getPushVersion() {
        return pushVersion;
    }

    public boolean getEnableStatistics() {
        return enableStatistics;
    }
}
