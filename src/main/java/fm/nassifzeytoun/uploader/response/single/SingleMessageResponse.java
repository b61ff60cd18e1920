/*
 * Outer layer of a nested Gson mapping: a "Message" string and a "Response" integer sit beside a
 * "Data" object parsed into SingleDataResponse, which holds the UploadFileInfo, so the two
 * Response values come from different nesting levels.
 */
package fm.nassifzeytoun.uploader.response.single;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SingleMessageResponse implements Serializable {
    private static final long serialVersionUID = -7314384324957808892L;

    public SingleDataResponse getData() {
        return data;
    }

    public void setData(SingleDataResponse data) {
        this.data = data;
    }

    /**
     * Java serialization of this object also serializes the nested SingleDataResponse.
     */
    @Expose
    @SerializedName("Data")
    private SingleDataResponse data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Expose
    @SerializedName("Message")
    private String message;

    public Integer getResponse() {
        return response;
    }

    public void setResponse(Integer response) {
        this.response = response;
    }

    @Expose
    @SerializedName("Response")
    private Integer response;

}
