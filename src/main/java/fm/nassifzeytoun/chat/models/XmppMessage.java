/*
 * Carries one chat message payload as Gson maps it from JSON: the text, a push flag that may be
 * true, false or absent, an optional list of Medium attachments, and a type string.
 */
package fm.nassifzeytoun.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class XmppMessage {
    @SerializedName("msg")
    @Expose
    private String msg;

    @SerializedName("isPushEnable")
    @Expose
    private Boolean isPushEnable;

    @SerializedName("media")
    @Expose
    private List<Medium> media = null;

    /**
     * The JSON key is "Type" with a capital T, unlike the other keys.
     */
    @SerializedName("Type")
    @Expose
    private String type;

    public Boolean getIsPushEnable() {
        return isPushEnable;
    }

    public List<Medium> getMedia() {
        return media;
    }

    public String getMsg() {
        return msg;
    }

    public String getType() {
        return type;
    }

    public void setIsPushEnable(Boolean isPushEnable) {
        this.isPushEnable = isPushEnable;
    }

    public void setMedia(List<Medium> media) {
        this.media = media;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setType(String type) {
        this.type = type;
    }

}
