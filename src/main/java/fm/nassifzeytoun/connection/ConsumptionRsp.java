/*
 * Gson-mapped server reply to a consumption report, with Data, Message and Status fields. Message
 * starts as an empty string, while data and status start as null.
 */
package fm.nassifzeytoun.connection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConsumptionRsp {
    @Expose
    @SerializedName("Data")
    private String data;
    @Expose
    @SerializedName("Message")
    private String message = "";
    @Expose
    @SerializedName("Status")
    private Integer status;

    public ConsumptionRsp() {
    }

    public String getData() {
        return this.data;
    }

    public String getMessage() {
        return this.message;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
