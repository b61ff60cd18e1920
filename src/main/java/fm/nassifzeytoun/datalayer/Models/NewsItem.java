/*
 * Gson model of one news entry from the Data array of the news response: a date string,
 * description, title, share text, a thumbnail URL and two integer fields. The two Integer fields
 * are boxed so missing values stay null, and NewsItem$$Parcelable keeps that null through its flag
 * encoding. The accessors are plain getters and setters with no checks.
 */
package fm.nassifzeytoun.datalayer.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewsItem {
    @SerializedName("dateIn")
    @Expose
    private String dateIn;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("displayLevel")
    @Expose
    private Integer displayLevel;
    @SerializedName("newsID")
    @Expose
    private Integer newsID;
    @SerializedName("shareText")
    @Expose
    private String shareText;
    @SerializedName("thumbImageURL")
    @Expose
    private String thumbImageURL;
    @SerializedName("title")
    @Expose
    private String title;

    /**
     * 
     * @return
     *     The dateIn
     */
    public String getDateIn() {
        return dateIn;
    }

    /**
     * 
     * @return
     *     The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * 
     * @return
     *     The displayLevel
     */
    public Integer getDisplayLevel() {
        return displayLevel;
    }

    /**
     * 
     * @return
     *     The newsID
     */
    public Integer getNewsID() {
        return newsID;
    }

    /**
     * 
     * @return
     *     The shareText
     */
    public String getShareText() {
        return shareText;
    }

    /**
     * 
     * @return
     *     The thumbImageURL
     */
    public String getThumbImageURL() {
        return thumbImageURL;
    }

    /**
     * 
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 
     * @param dateIn
     *     The dateIn
     */
    public void setDateIn(String dateIn) {
        this.dateIn = dateIn;
    }

    /**
     * 
     * @param description
     *     The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 
     * @param displayLevel
     *     The displayLevel
     */
    public void setDisplayLevel(Integer displayLevel) {
        this.displayLevel = displayLevel;
    }

    /**
     * 
     * @param newsID
     *     The newsID
     */
    public void setNewsID(Integer newsID) {
        this.newsID = newsID;
    }

    /**
     * 
     * @param shareText
     *     The shareText
     */
    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    /**
     * 
     * @param thumbImageURL
     *     The thumbImageURL
     */
    public void setThumbImageURL(String thumbImageURL) {
        this.thumbImageURL = thumbImageURL;
    }

    /**
     * 
     * @param title
     *     The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

}
