/*
 * Holds one chat media attachment as Gson maps it from JSON, with each exposed field bound to the
 * key named in its annotation. Every value is kept as a String, and only type is handed out and
 * taken in as an int, converted on each get and set. Medium$$Parcelable copies all fields through
 * these accessors.
 */
package fm.nassifzeytoun.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Medium {

    @SerializedName("compressedLink")
    @Expose
    private String compressedLink;
    @SerializedName("fileName")
    @Expose
    private String fileName;
    @SerializedName("fileSize")
    @Expose
    private String fileSize;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("length")
    @Expose
    private String length;
    @SerializedName("localPath")
    @Expose
    private String localPath;
    /**
     * Both thumbnail fields start as empty strings rather than null, so a Medium made with new
     * Medium() and never given a thumbnail returns "" from these getters.
     */
    @SerializedName("thumbUrl")
    @Expose
    private String thumbUrl="";
    @SerializedName("timeStamp")
    @Expose
    private String timeStamp;

    @SerializedName("type")
    @Expose
    private String type;



    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("localthumbUrl")
    @Expose
    private String localthumbUrl="";

    public String getCompressedLink() {
        return compressedLink;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getId() {
        return id;
    }

    public String getLength() {
        return length;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Parses the stored string on each call, so type must hold a decimal integer; null or
     * non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    public int getType() {
        return Integer.parseInt(type);
    }

    public String getUrl() {
        return url;
    }

    public String getlocalthumbUrl() { return localthumbUrl; }

    public void setCompressedLink(String compressedLink) {
        this.compressedLink = compressedLink;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Stores the int as its decimal string, so 7 becomes "7", which getType parses back.
     */
    public void setType(int type) {
        this.type = type+"";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setlocalthumbUrl(String localthumbUrl) { this.localthumbUrl = localthumbUrl; }
}
