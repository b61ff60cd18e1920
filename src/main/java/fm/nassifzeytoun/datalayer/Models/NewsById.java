/*
 * Gson model of one news response: its details object plus a list of attached files, where
 * newsFiles stays null unless the JSON supplies it. NewsById$$Parcelable carries it through a
 * Parcel.
 */
package fm.nassifzeytoun.datalayer.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsById {
    @SerializedName("news")
    @Expose
    private NewsDetails news;
    @SerializedName("newsFiles")
    @Expose
    private ArrayList<NewsFile> newsFiles = null;

    public NewsDetails getNews() {
        return news;
    }

    public ArrayList<NewsFile> getNewsFiles() {
        return newsFiles;
    }

    public void setNews(NewsDetails news) {
        this.news = news;
    }

    public void setNewsFiles(ArrayList<NewsFile> newsFiles) {
        this.newsFiles = newsFiles;
    }
}
