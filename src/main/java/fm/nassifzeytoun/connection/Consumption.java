/*
 * Plain data holder for one consumption report. Gson maps its counter, reference number and source
 * label to the JSON keys Consumption, ReferenceNumber and Source.
 */
package fm.nassifzeytoun.connection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Consumption {
    /**
     * Boxed so the value can be absent; the parcel wrapper writes a marker for null.
     */
    @Expose
    @SerializedName("Consumption")
    private Integer consumption;
    @Expose
    @SerializedName("ReferenceNumber")
    private String referenceNumber;
    @Expose
    @SerializedName("Source")
    private String source;

    public Integer getConsumption() {
        return this.consumption;
    }

    public String getReferenceNumber() {
        return this.referenceNumber;
    }

    public String getSource() {
        return this.source;
    }

    public void setConsumption(Integer consumption) {
        this.consumption = consumption;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
