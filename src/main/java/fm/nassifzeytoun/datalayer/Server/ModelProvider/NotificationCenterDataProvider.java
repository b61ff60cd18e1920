/*
 * Builds the JSON request bodies and endpoint URLs for the notification calls. Each method returns
 * a RequestModel that pairs the URL with a UTF-8 StringEntity for the caller to send. Both methods
 * read the subscriber id from UserInfo and the language id from the SecurePreferences singleton at
 * the moment the request is built.
 */
package fm.nassifzeytoun.datalayer.Server.ModelProvider;

import android.content.Context;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCenterDataProvider {

    protected Context mContext;

    public NotificationCenterDataProvider(Context context){
        mContext =context;
    }

    /**
     * subscriberGuid is left out when UserInfo.GetUserID returns an empty string, so that body
     * carries only token, companyID and languageID. The URL is the base URL string resource joined
     * with the endpoint resource.
     */
    public RequestModel getNotifications() throws JSONException {

        String url = "";
        JSONObject postBody = new JSONObject();
        postBody.put("token","YOUR_API_TOKEN");
        postBody.put("companyID",1);
        if(!UserInfo.GetUserID(mContext).isEmpty())
        postBody.put("subscriberGuid",UserInfo.GetUserID(mContext));

        postBody.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));

        url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_notifications_by_subscriber_guid);
        // JSONObject.toString gives compact JSON, and encoding it as UTF-8 keeps non-ASCII
        // characters intact in the body.
        StringEntity json_post_body = new StringEntity(postBody.toString(), "UTF-8");
        return new RequestModel(url,json_post_body);
    }

    /**
     * Unlike getNotifications, this puts subscriberGuid without checking it, even when it is
     * empty. The notification id and type select the item to mark.
     */
    public RequestModel setNotificationRead(String notificationCenterID,String notificationType) throws JSONException {

        String url = "";
        JSONObject postBody = new JSONObject();
        postBody.put("notificationCenterID",notificationCenterID);
        postBody.put("subscriberGuid", UserInfo.GetUserID(mContext));
        postBody.put("token","YOUR_API_TOKEN");
        postBody.put("companyID",1);
        postBody.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        postBody.put("notificationType",notificationType);
        url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_set_notification_read);
        StringEntity json_post_body = new StringEntity(postBody.toString(), "UTF-8");
        return new RequestModel(url,json_post_body);
    }
}
