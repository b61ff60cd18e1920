/*
 * Holds a chat response as Gson parses it: the "Data" profile, the "Message" text and the
 * "Response" code, each left null when its key is missing from the JSON.
 */
package fm.nassifzeytoun.chat.chatwithnassif;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatWithNassifRsp {

    @SerializedName("Data")
    @Expose
    private NassifProfile data;
    @SerializedName("Message")
    @Expose
    private String message;
    /**
     * Boxed, so a missing code stays null and can be told apart from any number.
     */
    @SerializedName("Response")
    @Expose
    private Integer response;

    public NassifProfile getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }


    public Integer getResponse() {
        return response;
    }

    public void setData(NassifProfile data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public void setResponse(Integer response) {
        this.response = response;
    }
}
