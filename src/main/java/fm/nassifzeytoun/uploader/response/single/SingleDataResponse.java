/*
 * Gson maps a JSON object onto this holder: the "Data" key fills an UploadFileInfo and the
 * "Response" key an Integer, each left null when the key is absent.
 */
package fm.nassifzeytoun.uploader.response.single;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fm.nassifzeytoun.upload.model.UploadFileInfo;

import java.io.Serializable;

public class SingleDataResponse implements Serializable {
    private static final long serialVersionUID = 6095974464442442605L;

    public UploadFileInfo getData() {
        return data;
    }

    public void setData(UploadFileInfo data) {
        this.data = data;
    }

    @Expose
    @SerializedName("Data")
    private UploadFileInfo data;

    public Integer getResponse() {
        return response;
    }

    public void setResponse(Integer response) {
        this.response = response;
    }

    /**
     * A boxed Integer rather than int, so a missing "Response" key reads as null, not zero.
     */
    @Expose
    @SerializedName("Response")
    private Integer response;

}
