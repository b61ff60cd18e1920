/*
 * Holds the prepare-upload fields, with Gson keys matching the form field names of
 * ApiService.prepareFileToUpload, and is Java-serializable. Every field has a setter, so values
 * may change after construction.
 */
package fm.nassifzeytoun.uploader.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrepareKaraokeRequest implements Serializable {

    @SerializedName("fileGuid")
    private String fileGuid;
    @SerializedName("subscriberGuid")
    private String subscriberGuid;
    @SerializedName("token")
    private String token;
    /**
     * An int here, unlike the string company ID in the form call, so any conversion between the
     * two is up to the caller.
     */
    @SerializedName("companyID")
    private int companyID;
    /**
     * Held as a long so sizes above the int maximum of about 2.1 GB still fit.
     */
    @SerializedName("actualSize")
    private long actualSize;
    @SerializedName("fileName")
    private String fileName;

    /**
     * The parameter order matches the field order of ApiService.prepareFileToUpload.
     */
    public PrepareKaraokeRequest(String fileGuid, String subscriberGuid, String token, int companyID, long actualSize, String fileName) {
        this.fileGuid = fileGuid;
        this.subscriberGuid = subscriberGuid;
        this.token = token;
        this.companyID = companyID;
        this.actualSize = actualSize;
        this.fileName = fileName;
    }

    public long getActualSize() {
        return actualSize;
    }

    public int getCompanyID() {
        return companyID;
    }

    public String getFileGuid() {
        return fileGuid;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSubscriberGuid() {
        return subscriberGuid;
    }

    public String getToken() {
        return token;
    }

    public void setActualSize(long actualSize) {
        this.actualSize = actualSize;
    }

    public void setCompanyID(int companyID) {
        this.companyID = companyID;
    }

    public void setFileGuid(String fileGuid) {
        this.fileGuid = fileGuid;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSubscriberGuid(String subscriberGuid) {
        this.subscriberGuid = subscriberGuid;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
