/*
 * Holds the chat request fields that Gson maps to and from JSON under the keys in @SerializedName.
 * @Expose keeps them in the output when Gson is set to skip unannotated fields.
 */
package fm.nassifzeytoun.chat.chatwithnassif;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatWithNassifReq {

    @SerializedName("subscriberGuid")
    @Expose
    private String subscriberGuid;
    /**
     * Boxed, so an absent JSON value stays null; the parcel wrapper writes that null as a -1 flag.
     */
    @SerializedName("languageID")
    @Expose
    private Integer languageID;
    @SerializedName("deviceID")
    @Expose
    private String deviceID;
    @SerializedName("token")
    @Expose
    private String token;


    public String getDeviceID() {
        return deviceID;
    }

    public Integer getLanguageID() {
        return languageID;
    }

    public String getSubscriberGuid() {
        return subscriberGuid;
    }

    public String getToken() {
        return token;
    }


    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setLanguageID(Integer languageID) {
        this.languageID = languageID;
    }

    public void setSubscriberGuid(String subscriberGuid) {
        this.subscriberGuid = subscriberGuid;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
