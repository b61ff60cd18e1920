/*
 * Outer layer of a nested Gson mapping: a "Message" string and a "Response" integer sit beside a
 * "Data" object parsed into MultiDataResponse, which holds the ChunkStatus, so the two Response
 * values come from different nesting levels.
 */
package fm.nassifzeytoun.uploader.response.multi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MultiMessageResponse implements Serializable {
    private static final long serialVersionUID = -7571123923548832158L;

    public MultiDataResponse getData() {
        return data;
    }

    public void setData(MultiDataResponse data) {
        this.data = data;
    }

    /**
     * Java serialization of this object also serializes the nested MultiDataResponse.
     */
    @Expose
    @SerializedName("Data")
    private MultiDataResponse data;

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
