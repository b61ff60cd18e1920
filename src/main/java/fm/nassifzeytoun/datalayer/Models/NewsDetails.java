/*
 * Gson model of one news article's details, read from the JSON keys in the SerializedName
 * annotations; the Expose annotations matter only when Gson is set to exclude fields that lack
 * them. The integers are boxed, so a missing newsID or displayLevel stays null, and
 * NewsDetails$$Parcelable encodes that null with a -1 marker. NewsDetails$$Parcelable.read builds
 * it with the implicit no-argument constructor and fills it through the setters.
 */
package fm.nassifzeytoun.datalayer.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewsDetails {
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

    public String getDateIn() {
        return dateIn;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDisplayLevel() {
        return displayLevel;
    }

    public Integer getNewsID() {
        return newsID;
    }

    public String getShareText() {
        return shareText;
    }

    public String getThumbImageURL() {
        return thumbImageURL;
    }

    public String getTitle() {
        return title;
    }

    public void setDateIn(String dateIn) {
        this.dateIn = dateIn;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayLevel(Integer displayLevel) {
        this.displayLevel = displayLevel;
    }

    public void setNewsID(Integer newsID) {
        this.newsID = newsID;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setThumbImageURL(String thumbImageURL) {
        this.thumbImageURL = thumbImageURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
