/*
 * Gson model of the news response envelope: a Message string, an integer Response code and the
 * Data array mapped onto a list of NewsItem. NewsRsp$$Parcelable carries only the item list, so
 * Message and Response are not kept when the object passes through a Parcel.
 */
package fm.nassifzeytoun.datalayer.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsRsp{

    @SerializedName("Message")
    @Expose
    private String Message;

    @SerializedName("Data")
    @Expose
    private ArrayList<NewsItem> NewsItems;

    @SerializedName("Response")
    @Expose
    private Integer Response;



    /**
     *
     * @return
     *     The Message
     */
    public String setMessage() {
        return Message;
    }

    /**
     *
     * @param Message
     *     The Message
     */
    public void getMessage(String Message) {
        this.Message = Message;
    }


    /**
     *
     * @return
     *     The Response
     */
    public Integer setResponse() {
        return Response;
    }

    /**
     *
     * @param Response
     *     The Response
     */
    public void getResponse(Integer Response) {
        this.Response = Response;
    }

    public ArrayList<NewsItem> getNewsItems() {
        return NewsItems;
    }

    public void setNewsItems(ArrayList<NewsItem> NewsItems) {
        this.NewsItems = NewsItems;
    }


}
