/*
 * Prepares the wall requests: posts, comments, user search, muting, deletion and reports. The two
 * upload methods return multipart RequestParams with an optional file, and the rest return a
 * RequestModel holding a URL and a UTF-8 JSON body. Most requests repeat the same envelope of
 * token, companyID 1, a languageID read from SecurePreferences and the subscriber id from
 * UserInfo, then add their own fields. Nothing is sent here; the caller hands the returned object
 * to the HTTP client.
 */
package fm.nassifzeytoun.datalayer.Server.ModelProvider;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class WallRequestDataProvider {

    protected Context mContext;

    public WallRequestDataProvider(Context context){
        mContext =context;
    }

    /**
     * Builds multipart form fields instead of a JSON body. The file part is added only when file
     * is non-null, so a text-only post carries just the form fields. RequestParams.put throws
     * FileNotFoundException when the file can't be opened.
     */
    public RequestParams uploadWallPost(int postType,String postBody,File file) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("subscriberGuid",  UserInfo.GetUserID(mContext));
        params.put("token","YOUR_API_TOKEN");
        params.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        params.put("companyID",1);
        params.put("postType",postType);
        params.put("postBody",postBody);
        if(file != null) {
            params.put("file", file);
        }
        return params;
    }

    /**
     * Same form layout as uploadWallPost, plus itemGuid. itemType is fixed to the string "3" here,
     * while postComment takes itemType from its caller.
     */
    public RequestParams uploadCommentPost(int commentType,String commentBody,File file, String itemGuid) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("subscriberGuid",  UserInfo.GetUserID(mContext));
        params.put("token","YOUR_API_TOKEN");
        params.put("itemGuid",itemGuid);
        params.put("itemType","3");
        params.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        params.put("companyID",1);
        params.put("commentType",commentType);
        params.put("commentBody",commentBody);
        if(file != null) {
            params.put("file", file);
        }
        return params;
    }

    /**
     * Uses the same v3 endpoint as getItemCommentsV3, but itemType is fixed to "3" and no
     * lastCommentGuid is sent.
     */
    public RequestModel getWallCommentById(String postGuid) throws JSONException {
        String url = "";
        JSONObject postBody = new JSONObject();
        postBody.put("itemid",postGuid);
        postBody.put("subscriberGuid",UserInfo.GetUserID(mContext));
        postBody.put("token","YOUR_API_TOKEN");
        postBody.put("itemType","3");
        postBody.put("companyID",1);
        postBody.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));

        url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_wall_comment_by_id_v3);
        StringEntity json_post_body = new StringEntity(postBody.toString(), "UTF-8");
        return new RequestModel(url,json_post_body);
    }

    public RequestModel getWallPosts(String lastPostGuid,int index,String subscriberGuid) throws JSONException {
        // any index other than 2, 3 or 4 loads the general wall
        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_wall_posts);
        JSONObject postBody = new JSONObject();
        postBody.put("token","YOUR_API_TOKEN");
        postBody.put("companyID",1);

        // An explicit subscriberGuid argument wins over the stored user id, and with neither the
        // key is omitted. Example: getWallPosts(g, 4, "") falls back to UserInfo's id because the
        // argument is empty.
        if(subscriberGuid != null && !subscriberGuid.isEmpty())
            postBody.put("subscriberGuid", subscriberGuid);
        else if (!UserInfo.GetUserID(mContext).isEmpty())
            postBody.put("subscriberGuid", UserInfo.GetUserID(mContext));

        postBody.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        // org.json's put with a null value removes the key, so a null lastPostGuid sends no
        // lastPostGuid at all.
        postBody.put("lastPostGuid",lastPostGuid);

        // Only the URL changes here; the body is the same for every index. Case 1 and default both
        // keep the general wall URL set above. Example: index 3 replaces it with the
        // api_get_wall_posts_nz path.
        switch (index){
            case 1:
                url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_wall_posts);
                break;
            case 2:
                url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_wall_posts_private);
                break;
            case 3:
                url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_wall_posts_nz);
                break;
            case 4:
                url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_wall_posts_subscriber);
                break;
            default:
                break;
        }


        StringEntity json_post_body = new StringEntity(postBody.toString(), "UTF-8");
        return new RequestModel(url,json_post_body);
    }

    /**
     * Identifies the post only by postGuid inside the standard envelope.
     */
    public RequestModel removeWallPost(String postGuid) throws JSONException {
        String url = "";
        JSONObject postBody = new JSONObject();
        postBody.put("token","YOUR_API_TOKEN");
        postBody.put("companyID",1);
        postBody.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        postBody.put("subscriberGuid",UserInfo.GetUserID(mContext));
        postBody.put("postGuid",postGuid);
        url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_remove_wall_post);
        StringEntity json_post_body = new StringEntity(postBody.toString(), "UTF-8");
        return new RequestModel(url,json_post_body);
    }

    /**
     * JSON counterpart of uploadCommentPost for text-only comments. itemType is put as a JSON
     * number, not the string "3" used by the other comment calls.
     */
    public RequestModel postComment(String itemGuid,String commentBody,int itemType) throws JSONException {

        String url = "";
        JSONObject postBody = new JSONObject();
        postBody.put("token","YOUR_API_TOKEN");
        postBody.put("companyID",1);
        postBody.put("itemGuid",itemGuid);
        postBody.put("commentBody",commentBody);
        postBody.put("itemType",itemType);
        postBody.put("subscriberGuid",UserInfo.GetUserID(mContext));
        postBody.put("languageID",SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_post_comment);

        StringEntity json_post_body = new StringEntity(postBody.toString(), "UTF-8");
        return new RequestModel(url,json_post_body);
    }

    /**
     * Pages the comments of any parent item. fatherId goes in as itemid, parentType as itemType,
     * and lastCommentGuid marks where the next page starts.
     */
    public RequestModel getItemCommentsV3(String fatherId,String lastCommentGuid,String parentType) throws JSONException {

        String url = "";
        JSONObject postBody = new JSONObject();
        postBody.put("itemid",fatherId);
        postBody.put("subscriberGuid",UserInfo.GetUserID(mContext));
        postBody.put("lastCommentGuid",lastCommentGuid);
        postBody.put("itemType",parentType);
        postBody.put("token","YOUR_API_TOKEN");
        postBody.put("companyID",1);
        postBody.put("languageID",SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_wall_comment_by_id_v3);

        StringEntity json_post_body = new StringEntity(postBody.toString(), "UTF-8");
        return new RequestModel(url,json_post_body);
    }

    public RequestModel getUserSearchWall(String name,String lastSubscriberGuid) throws JSONException {

        String url = "";

        JSONObject postBody = new JSONObject();
        postBody.put("token","YOUR_API_TOKEN");
        postBody.put("companyID",1);
        if(!UserInfo.GetUserID(mContext).isEmpty())
            postBody.put("subscriberGuid",UserInfo.GetUserID(mContext));
        // The key is spelled lastSubscriberGUID here, and a null argument leaves it out of the
        // body.
        if(lastSubscriberGuid != null)
            postBody.put("lastSubscriberGUID",lastSubscriberGuid);

        postBody.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        // displayName carries the search text.
        postBody.put("displayName",name);

        url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_search_users_wall);
        StringEntity json_post_body = new StringEntity(postBody.toString(), "UTF-8");
        return new RequestModel(url,json_post_body);
    }

    /**
     * mStatus is passed through unchanged as status for the post given by wallPostID.
     */
    public RequestModel setWallPostMuteStatus(String wallPostGuid, int mStatus) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("wallPostID",wallPostGuid);
        postBody.put("subscriberGuid",UserInfo.GetUserID(mContext));
        postBody.put("status",mStatus);
        postBody.put("token","YOUR_API_TOKEN");
        postBody.put("companyID",1);
        postBody.put("languageID",SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_set_wall_post_mute_status);

        StringEntity json_post_body = new StringEntity(postBody.toString(), "UTF-8");
        return new RequestModel(url,json_post_body);
    }

    /**
     * The comment to delete is named only by commentGuid within the standard envelope.
     */
    public RequestModel deleteComment(String commentGuid) throws JSONException {
        String url = "";
        JSONObject postBody = new JSONObject();
        postBody.put("token","YOUR_API_TOKEN");
        postBody.put("companyID",1);
        postBody.put("languageID",SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        postBody.put("subscriberGuid",UserInfo.GetUserID(mContext));
        postBody.put("commentGuid",commentGuid);
        url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_delete_comment);
        StringEntity json_post_body = new StringEntity(postBody.toString(), "UTF-8");
        return new RequestModel(url,json_post_body);
    }

    public RequestModel reportWallPost(String wallPostGuid,String mDescription) throws JSONException {
        String url = "";
        JSONObject postBody = new JSONObject();
        postBody.put("token","YOUR_API_TOKEN");
        postBody.put("companyID",1);
        postBody.put("languageID",SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        postBody.put("subscriberGuid",UserInfo.GetUserID(mContext));
        postBody.put("postGuid",wallPostGuid);
        // reportReason is the fixed text "reason", and only the description comes from the caller.
        // reportComment, by contrast, takes both from its caller.
        postBody.put("reportReason","reason");
        postBody.put("reportDescription",mDescription);
        url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_report_wall_post);
        StringEntity json_post_body = new StringEntity(postBody.toString(), "UTF-8");
        return new RequestModel(url,json_post_body);
    }

    public RequestModel reportComment(String commentGuid,String mReason,String mDescription) throws JSONException {
        String url = "";
        JSONObject postBody = new JSONObject();
        postBody.put("token","YOUR_API_TOKEN");
        postBody.put("companyID",1);
        postBody.put("languageID",SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        postBody.put("subscriberGuid",UserInfo.GetUserID(mContext));
        postBody.put("commentGuid",commentGuid);
        postBody.put("reportReason",mReason);
        postBody.put("reportDescription",mDescription);
        // Comment reports go to the api_report_item endpoint, keyed by commentGuid.
        url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_report_item);
        StringEntity json_post_body = new StringEntity(postBody.toString(), "UTF-8");
        return new RequestModel(url,json_post_body);
    }
}
