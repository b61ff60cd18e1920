/*
 * Gson model for one file attached to news: a file path, a video thumbnail URL and a nullable
 * integer type. Every field carries @Expose, so a Gson that keeps only exposed fields still reads
 * and writes all three, and NewsFile$$Parcelable copies them through these accessors.
 */
package fm.nassifzeytoun.datalayer.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewsFile {

     @SerializedName("filePath")
    @Expose
    private String filePath;
     @SerializedName("type")
    @Expose
    private Integer type;


     @SerializedName("videoThumbURL")
    @Expose
    private String videoThumbURL;

    /**
     * 
     * @return
     *     The filePath
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 
     * @return
     *     The type
     */
    public Integer getType() {
        return type;
    }


    /**
     *
     * @return
     *     The videoThumbURL
     */
    public String getVideoThumbURL() {
        return videoThumbURL;
    }

    /**
     * 
     * @param filePath
     *     The filePath
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 
     * @param type
     *     The type
     */
    public void setType(Integer type) {
        this.type = type;
    }

    /**
     *
     * @param videoThumbURL
     *          The videoThumbURL
     */
    public void setVideoThumbURL(String videoThumbURL)
    {
        this.videoThumbURL=videoThumbURL;
    }

}
