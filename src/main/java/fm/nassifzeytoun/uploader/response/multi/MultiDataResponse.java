/*
 * Gson maps a JSON object onto this holder: the "Data" key fills a ChunkStatus and the "Response"
 * key an Integer, each left null when the key is absent.
 */
package fm.nassifzeytoun.uploader.response.multi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fm.nassifzeytoun.upload.status.ChunkStatus;

import java.io.Serializable;

public class MultiDataResponse implements Serializable {
    private static final long serialVersionUID = 786121350490530202L;

    public ChunkStatus getData() {
        return data;
    }

    public void setData(ChunkStatus data) {
        this.data = data;
    }

    @Expose
    @SerializedName("Data")
    private ChunkStatus data;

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
