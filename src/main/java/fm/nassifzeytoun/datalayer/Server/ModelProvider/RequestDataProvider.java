/*
 * Builds the request bodies and endpoint URLs for the app's backend calls, mostly one public
 * method per call. Most builders fill a JSONObject with shared fields: the TOKEN and COMPANY_ID
 * constants, the language id read from SecurePreferences, often the platform code and device id,
 * and the stored user id as subscriberGuid when it is non-empty. Each then serializes the object
 * into a UTF-8 StringEntity and pairs it with a URL in a RequestModel. The three builders that
 * attach a file return loopj RequestParams instead, for multipart upload. Apart from
 * logItemAction, which posts its own request through MyHttpClient, the builders send nothing, so
 * the caller posts what they return. The only instance state is the Context given to the
 * constructor, and every value is read through it at call time.
 */
package fm.nassifzeytoun.datalayer.Server.ModelProvider;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.lib.apps2you.push_notification.PushManager;
import com.lib.apps2you.push_notification.exception.PushRegistrationException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.connection.Consumption;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.utilities.DeviceIdUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDataProvider {
    /**
     * Used on every call for getString on the URL resources and for the SecurePreferences,
     * DeviceIdUtils and UserInfo lookups, so it has to stay usable for as long as this provider
     * builds requests.
     */
    protected Context mContext;

    /**
     * All the other builders send this value under the "token" key; consumption is the one that
     * puts it under "Authorization" instead.
     */
    public final static String TOKEN = "YOUR_API_TOKEN";
    /**
     * Kept as a String, so the JSON carries "2" in quotes rather than a number; it goes under
     * "platform" in the builders that identify the device.
     */
    public final static String ANDROID_PLATFORM = "2";
    /**
     * Put as an int, so it serializes as the JSON number 1 under "companyID", unlike Checkout's
     * cityID, which is turned into a string first.
     */
    public final static int COMPANY_ID = 1;
    /**
     * Used only by getLogItemActionRequest as "actionType", so every action logged through
     * logItemAction reports this one type.
     */
    public final static String ACTION_TYPE_PLAY = "0";

    /**
     * Keeps the Context as given; nothing is read until a builder runs, so preference changes made
     * after construction still reach later requests.
     */
    public RequestDataProvider(Context Context) {
        mContext = Context;
    }

    /**
     * Builds the JSON login body. A loginType of 0 leaves out the name and image keys, and any
     * other value adds them. Because Android's org.json put removes a key when given a null value,
     * a null latitude, longitude, password or email makes the body omit that field instead of
     * sending null.
     */
    public RequestModel loginV2(int loginType, String email, String password, String latitude, String longitude, String displayName, String profileImg) throws JSONException {

        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        // These two checks use the same condition, so they add their fields together. For example,
        // loginType 1 yields both name and image, and loginType 0 yields neither.
        if (loginType != 0) {
            params.put("name", displayName);
        }
        if (loginType != 0) {
            params.put("image", profileImg);
        }
        params.put("companyID", COMPANY_ID);
        params.put("loginType", loginType);
        params.put("email", email);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("password", password);
        // The language id is read from SecurePreferences on each build, so a language the user
        // picks takes effect on the next request built, with no need to recreate the provider.
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("platform", ANDROID_PLATFORM);
        // The same preference key is passed to DeviceIdUtils in every builder in this class that
        // sends a deviceID.
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        // loginV2 is the only builder that stamps a content type on its own entity; the other
        // entities carry none. The call that posts them must therefore supply "application/json",
        // as logItemAction does.
        entity.setContentType("application/json");
        // The two string resources are joined with no separator. Whichever of them ends or starts
        // the path must carry the slash, or the URL runs the host and endpoint together.
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_login_v2);
        return new RequestModel(URL, entity);
    }

    /**
     * Builds a multipart form rather than JSON so a profile image file can travel with the text
     * fields. Unlike the JSON builders it returns the params alone with no URL, so the caller
     * chooses the endpoint. The FileNotFoundException comes from loopj when the image file is
     * attached.
     */
    public RequestParams registerV2(String name, String email, String password, String gender, String birthDate, File image, String phoneNumber) throws FileNotFoundException {

        RequestParams params = new RequestParams();

        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("email", email);
        params.put("password", password);
        params.put("gender", gender);
        params.put("birthDate", birthDate);
        params.put("displayName", name);
        params.put("phoneNumber", phoneNumber);
        params.put("platform", ANDROID_PLATFORM);
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        // The image part is optional: with a null file the form carries only text fields. The key
        // is profileImage here but profilePicture in editProfile, and each must match what its
        // endpoint reads.
        if (image != null) {
            params.put("profileImage", image);
        }

        return params;
    }

    /**
     * Builds the device report posted to the open-app endpoint. subscriberGuid is added only when
     * a non-empty user id is stored, and deviceGUID only when the push library already reports a
     * subscriber id. appVersion is a literal that consumption repeats, so the two strings need to
     * be kept in step.
     */
    public RequestModel submitDeviceInfo() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));
        params.put("platform", ANDROID_PLATFORM);

        // GetUserID is called once for the test and again for the value. A non-empty id adds
        // subscriberGuid, and an empty one leaves the key out, so a body built with no stored user
        // has no subscriberGuid at all. Many builders below repeat this pattern.
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        // A PushRegistrationException from the push library is printed and swallowed. The body is
        // still built and returned, only without deviceGUID.
        try {
            if (PushManager.getInstance().getSubscriberId() != null) {
                params.put("deviceGUID", PushManager.getInstance().getSubscriberId());
            }
        } catch (PushRegistrationException e) {
            e.printStackTrace();
        }
        // The key is always present but holds an empty string, since no device name is collected
        // here.
        params.put("deviceName", "");
        params.put("deviceVersion", Build.VERSION.RELEASE);
        params.put("appVersion", "2.0.7");
        params.put("manufacturer", Build.MANUFACTURER);
        // Model and product are joined as MODEL (PRODUCT). For example, model "A1" and product
        // "a1x" give "A1 (a1x)".
        params.put("model", Build.MODEL + " (" + Build.PRODUCT + ")");
        params.put("token", TOKEN);

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_open_app);
        return new RequestModel(URL, entity);
    }

    /**
     * Builds the body for going on without signing in. It identifies only the device, language,
     * platform and company, and sends no credentials or subscriberGuid.
     */
    public RequestModel skipLogin() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("platform", ANDROID_PLATFORM);
        params.put("companyID", COMPANY_ID);
        params.put("token", TOKEN);

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_skip_login);
        return new RequestModel(URL, entity);
    }

    /**
     * Sends only the email with the shared token, company and language fields. No device or
     * platform id is included, so the account is picked by email alone.
     */
    public RequestModel forgotPassword(String email) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("email", email);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_forgot_password);
        return new RequestModel(URL, entity);
    }

    /**
     * The verifyCode argument goes under verificationCode, the same key verifyEmail uses, and the
     * password argument is sent as newPassword.
     */
    public RequestModel resetPassword(String email, String password, String verifyCode) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("email", email);
        params.put("verificationCode", verifyCode);
        params.put("newPassword", password);

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_reset_password);
        return new RequestModel(URL, entity);
    }

    /**
     * Same shared fields as resetPassword, but without a password: only the email and the
     * verification code identify what is being confirmed.
     */
    public RequestModel verifyEmail(String email, String verifyCode) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("email", email);
        params.put("verificationCode", verifyCode);

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_verify_email);
        return new RequestModel(URL, entity);
    }

    /**
     * The body holds the email and the shared fields only. It is the same body as forgotPassword
     * and differs just in the endpoint resource it targets.
     */
    public RequestModel resendEmail(String email) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("email", email);

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_resend_email);
        return new RequestModel(URL, entity);
    }

    /**
     * Multipart like registerV2 but for an existing account. subscriberGuid is put
     * unconditionally, even when the stored user id is empty, and the optional image goes under
     * profilePicture. No password, platform or device id fields are sent.
     */
    public RequestParams editProfile(String name, String email, String gender, String birthDate, File image, String phoneNumber) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        params.put("displayName", name);
        params.put("email", email);
        params.put("gender", gender);
        params.put("birthDate", birthDate);
        params.put("phoneNumber", phoneNumber);

        if (image != null) {
            params.put("profilePicture", image);
        }

        return params;
    }

    /**
     * Declares no checked exception. The JSON building sits in a try block, and any Throwable
     * raised there, a JSONException included, is rethrown unchanged through sneakyThrow. Callers
     * can still receive a JSONException without a throws clause.
     */
    public RequestModel getProfile(String latitude, String longitude) {
        JSONObject params;
        StringEntity entity;

        try {
            params = new JSONObject();

            params.put("token", TOKEN);
            params.put("companyID", COMPANY_ID);
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            // Latitude and longitude are passed through as strings, and a null for either drops
            // its key under org.json's put rules.
            if (!UserInfo.GetUserID(mContext).isEmpty()) {
                params.put("subscriberGuid", UserInfo.GetUserID(mContext));
            }
            params.put("languageID", SecurePreferences.getInstance(mContext)
                    .getString("LANGUAGE_ID"));

            entity = new StringEntity(params.toString(), "UTF-8");
        } catch (Throwable e) {
            // sneakyThrow never returns normally. Writing throw in front of it tells the compiler
            // this path ends, which is what lets entity count as assigned when the URL is built
            // below.
            throw sneakyThrow(e);
        }

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_profile);

        return new RequestModel(URL, entity);
    }

    /**
     * Identifies the account by the email argument rather than by subscriberGuid, and sends both
     * the old and the new password for the server to check.
     */
    public RequestModel changePassword(String oldPassword, String newPassword, String email) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("newPassword", newPassword);
        params.put("oldPassword", oldPassword);
        params.put("email", email);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_change_password);

        return new RequestModel(URL, entity);
    }

    /**
     * Sends only the token, company and language, so the result depends on nothing but the stored
     * language.
     */
    public RequestModel getBiography() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_biography);

        return new RequestModel(URL, entity);
    }

    /**
     * Targets the api_get_newsV2 resource. It sends platform and device id but no subscriberGuid,
     * so the request looks the same whether or not a user is stored.
     */
    public RequestModel getNews() throws JSONException {

        JSONObject params = new JSONObject();

        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("platform", ANDROID_PLATFORM);
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_newsV2);

        return new RequestModel(URL, entity);
    }

    /**
     * id is an Integer, so this put binds to put(String, Object) and a value such as 42 goes out
     * as the JSON number 42. A null id removes the newsID key instead of sending null.
     */
    public RequestModel getNewsByID(Integer id) throws JSONException {


        JSONObject params = new JSONObject();

        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("platform", ANDROID_PLATFORM);
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));
        params.put("newsID", id);

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_news_NewsByID);

        return new RequestModel(URL, entity);
    }

    /**
     * Adds subscriberGuid only when a user id is stored, alongside the platform and device fields
     * that the news builders also send.
     */
    public RequestModel getVideos() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("platform", ANDROID_PLATFORM);
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_videos);

        return new RequestModel(URL, entity);
    }

    /**
     * Sends no companyID and no platform, unlike most content builders, only the token, the
     * optional subscriberGuid, the language and the device id.
     */
    public RequestModel getNassifProfile() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_nassif_profile);

        return new RequestModel(URL, entity);
    }

    /**
     * The itemGuid argument goes out under albumGUID, so the parameter name differs from the key
     * the server receives.
     */
    public RequestModel getVideosByAlbumID(String itemGuid) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("companyID", COMPANY_ID);
        params.put("albumGUID", itemGuid);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("platform", ANDROID_PLATFORM);
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_video_by_album_id);

        return new RequestModel(URL, entity);
    }

    /**
     * itemID is sent as the string given, with the same shared fields as getVideos. The endpoint
     * resource, not the key, makes this a video lookup.
     */
    public RequestModel getVideoById(String itemID) throws JSONException {
        JSONObject params = new JSONObject();
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("companyID", COMPANY_ID);
        params.put("token", TOKEN);
        params.put("itemID", itemID);
        params.put("platform", ANDROID_PLATFORM);
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_video_by_id);

        return new RequestModel(URL, entity);
    }

    /**
     * Same field set as getVideos, with the music endpoint resource instead.
     */
    public RequestModel getMusicAlbum() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("platform", ANDROID_PLATFORM);
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_music);

        return new RequestModel(URL, entity);
    }

    /**
     * musicId goes under the generic itemID key, the same key the video, image and karaoke lookups
     * use. Only the endpoint resource tells these requests apart.
     */
    public RequestModel getAlbumByMusicId(String musicId) throws JSONException {
        JSONObject params = new JSONObject();
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("companyID", COMPANY_ID);
        params.put("token", TOKEN);
        params.put("itemID", musicId);
        params.put("platform", ANDROID_PLATFORM);
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_album_by_music_id);

        return new RequestModel(URL, entity);
    }

    /**
     * Same field set as getMusicAlbum, aimed at the gallery endpoint resource.
     */
    public RequestModel getGallery() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("platform", ANDROID_PLATFORM);
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_gallery);

        return new RequestModel(URL, entity);
    }

    /**
     * Sends no subscriberGuid even when a user id is stored, unlike getVideoById, so the server
     * can't tie this lookup to a user.
     */
    public RequestModel getImageById(String itemID) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("companyID", COMPANY_ID);
        params.put("token", TOKEN);
        params.put("itemID", itemID);
        params.put("platform", ANDROID_PLATFORM);
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_image_by_id);

        return new RequestModel(URL, entity);
    }

    /**
     * Sends no subscriberGuid, so the karaoke list is requested the same way for every user on the
     * device.
     */
    public RequestModel getKaraoke() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("platform", ANDROID_PLATFORM);
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_karaoke);

        return new RequestModel(URL, entity);
    }

    /**
     * Mirrors getImageById field for field, including the missing subscriberGuid, with only the
     * endpoint resource changed.
     */
    public RequestModel getKaraokeById(String itemID) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("companyID", COMPANY_ID);
        params.put("token", TOKEN);
        params.put("itemID", itemID);
        params.put("platform", ANDROID_PLATFORM);
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_karaoke_by_id);

        return new RequestModel(URL, entity);
    }

    /**
     * The item key is spelled itemGUID here and in the other karaoke builders, but itemGuid in the
     * favorite, like and comment builders. Key casing follows each endpoint and has to match
     * exactly.
     */
    public RequestModel shareRequestKaraokeVideo(String itemGuid) throws JSONException {
        JSONObject params = new JSONObject();
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("companyID", COMPANY_ID);
        params.put("token", TOKEN);
        params.put("itemGUID", itemGuid);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_share_request_karaoke);

        return new RequestModel(URL, entity);
    }

    /**
     * Multipart upload of the recorded video under subscriberVideo. subscriberGuid is put
     * unconditionally, and the share flag goes in as a boolean form field. A FileNotFoundException
     * raised while attaching the video reaches the caller.
     */
    public RequestParams uploadKaraokeVideo(String itemGuid, File video, boolean share) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        params.put("companyID", COMPANY_ID);
        params.put("token", TOKEN);
        params.put("itemGUID", itemGuid);
        params.put("subscriberVideo", video);
        params.put("share", share);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        return params;
    }

    /**
     * Same body as shareRequestKaraokeVideo: the item is named by itemGUID, and only the endpoint
     * resource differs.
     */
    public RequestModel deleteKaraokeVideo(String itemGuid) throws JSONException {
        JSONObject params = new JSONObject();
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("companyID", COMPANY_ID);
        params.put("token", TOKEN);
        params.put("itemGUID", itemGuid);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_delete_karaoke);

        return new RequestModel(URL, entity);
    }

    /**
     * Sends only the shared fields plus the optional subscriberGuid. Without a stored user id the
     * server receives no way to tell whose friends to return.
     */
    public RequestModel getChatFriends() throws JSONException {
        JSONObject params = new JSONObject();
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_chat_friends);

        return new RequestModel(URL, entity);
    }

    /**
     * The friend to block goes under blockedGUID, next to the caller's own subscriberGuid.
     */
    public RequestModel blockFriend(String friendGuid) throws JSONException {
        JSONObject params = new JSONObject();
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("blockedGUID", friendGuid);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_block_friend);

        return new RequestModel(URL, entity);
    }

    /**
     * Builds the same body as blockFriend, including the blockedGUID key. The unblock endpoint
     * resource is the only difference.
     */
    public RequestModel UnblockFriend(String friendGuid) throws JSONException {
        JSONObject params = new JSONObject();
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("blockedGUID", friendGuid);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_unblock_friend);

        return new RequestModel(URL, entity);
    }

    /**
     * One body serves both directions, and isMut picks the endpoint. For example, true posts to
     * the mute resource and false to the unmute resource, while mutedGUID names the target in both
     * cases.
     */
    public RequestModel setMutChatUserStatus(String mutedGuid, boolean isMut) throws JSONException {
        JSONObject params = new JSONObject();
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("mutedGUID", mutedGuid);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        String URL;
        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        if (isMut) {
            URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_mute_chat_user);
        } else {
            URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_unmute_chat_user);
        }

        return new RequestModel(URL, entity);
    }

    /**
     * The target goes under reportedGuid, spelled with a lower-case "uid", unlike blockedGUID and
     * mutedGUID.
     */
    public RequestModel reportChatUser(String reportedGuid) throws JSONException {
        JSONObject params = new JSONObject();
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("reportedGuid", reportedGuid);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_report_friend);

        return new RequestModel(URL, entity);
    }

    /**
     * Looks up another user by friendGuid. It sends platform and device fields as well, which the
     * other friend builders leave out.
     */
    public RequestModel getUserProfile(String friendGuid) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("friendGuid", friendGuid);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("platform", ANDROID_PLATFORM);
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_friend_by_guid);

        return new RequestModel(URL, entity);
    }

    /**
     * Sends only the shared fields and the optional subscriberGuid, so the settings returned
     * depend on the stored user.
     */
    public RequestModel getNotificationSettings() throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_notification_setting);

        return new RequestModel(URL, entity);
    }

    /**
     * Changes the setting of one notification type, named by its numeric notificationID.
     */
    public RequestModel setNotificationSettings(int notificationID, boolean isMuted) throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("notificationID", notificationID);
        // The boolean is sent as a number: true becomes 1 and false becomes 0.
        params.put("isMuted", isMuted == false ? 0 : 1);

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_set_notification_setting_by_id);

        return new RequestModel(URL, entity);
    }

    /**
     * Takes no language argument and sends whatever LANGUAGE_ID is stored. The new value therefore
     * has to be written to SecurePreferences before this body is built.
     */
    public RequestModel setLanguage() throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("companyID", COMPANY_ID);
        params.put("token", TOKEN);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_setLanguage);

        return new RequestModel(URL, entity);
    }

    /**
     * The friend goes under friendGuid, the same key getUserProfile uses.
     */
    public RequestModel addFriend(String friendGuid) throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("friendGuid", friendGuid);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_add_friend);

        return new RequestModel(URL, entity);
    }

    /**
     * Same body as addFriend, friendGuid included, with the remove endpoint resource.
     */
    public RequestModel removeFriend(String friendGuid) throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("friendGuid", friendGuid);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_remove_friend);

        return new RequestModel(URL, entity);
    }

    /**
     * Sends only the shared fields and the optional subscriberGuid, so the id returned is tied to
     * the stored user.
     */
    public RequestModel getXMPPJID() throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_xmpp_jid);

        return new RequestModel(URL, entity);
    }

    /**
     * Adds a friend by the chat id passed in, under friendXmppJid, rather than by guid as
     * addFriend does.
     */
    public RequestModel addFriendXmppJID(String xmppJID) throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("friendXmppJid", xmppJID);
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_add_friend_xmpp_jid);

        return new RequestModel(URL, entity);
    }

    /**
     * Adds a friend by the plain id passed in, under friendId. This is a third way to name the
     * friend, besides friendGuid and friendXmppJid.
     */
    public RequestModel addFriendByFriendId(String friendId) throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("friendId", friendId);
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_add_friend_by_friend_id);

        return new RequestModel(URL, entity);
    }

    /**
     * Latitude and longitude travel as the strings the caller passes, with no parsing or range
     * check. The search range and the result cap are fixed values rather than arguments.
     */
    public RequestModel getNearByFriends(String latitude, String longitude) throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        // The range is a fixed 9000 put as a JSON number; callers can't change it.
        params.put("range", 9000);
        params.put("max", 100); //max number of near by friends

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_nearby_friends);

        return new RequestModel(URL, entity);
    }

    /**
     * The friendId argument is sent under subscriberId, and no subscriberGuid of the caller is
     * added. The lookup is keyed only by the id passed in.
     */
    public RequestModel getFriendById(String friendId) throws JSONException {
        JSONObject params = new JSONObject();

        params.put("subscriberId", friendId);
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_friend_by_id);

        return new RequestModel(URL, entity);
    }

    /**
     * The favorite target goes under itemGuid, spelled differently from the karaoke builders'
     * itemGUID.
     */
    public RequestModel addFavorite(String itemGuid) throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("itemGuid", itemGuid);
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_add_favorite);

        return new RequestModel(URL, entity);
    }

    /**
     * Sends no item, only the caller's optional subscriberGuid and the shared fields.
     */
    public RequestModel getFavorites() throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("companyID", COMPANY_ID);
        params.put("token", TOKEN);

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_favorites);

        return new RequestModel(URL, entity);
    }

    /**
     * Same body as addFavorite, with the remove endpoint resource.
     */
    public RequestModel removeFavorite(String itemGuid) throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("itemGuid", itemGuid);
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_remove_favorite);

        return new RequestModel(URL, entity);
    }

    /**
     * Sends the push device guid the caller passes, together with the platform code. The body has
     * no deviceID from DeviceIdUtils, unlike submitDeviceInfo.
     */
    public RequestModel pushRegisterDevice(String deviceGuid) throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("companyID", COMPANY_ID);
        params.put("platform", ANDROID_PLATFORM);
        params.put("token", TOKEN);
        params.put("deviceGuid", deviceGuid);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_push_register_device);

        return new RequestModel(URL, entity);
    }

    /**
     * The comment is named by commentGuid; the optional subscriberGuid identifies who is asking to
     * delete it.
     */
    public RequestModel deleteComment(String commentGuid) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("commentGuid", commentGuid);

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_delete_comment);

        return new RequestModel(URL, entity);
    }

    /**
     * The reportTo argument goes out as reportReason and reason goes out as reportDescription, so
     * the key names don't follow the parameter names.
     */
    public RequestModel reportComment(String commentGuid, String reportTo, String reason) throws JSONException {
        JSONObject params = new JSONObject();

        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("commentGuid", commentGuid);
        params.put("reportReason", reportTo);
        params.put("reportDescription", reason);

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_report_item);

        return new RequestModel(URL, entity);
    }

    /**
     * Sends only the shared fields and the optional subscriberGuid for the stored user.
     */
    public RequestModel getInbox() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_inbox);

        return new RequestModel(URL, entity);
    }

    /**
     * subscriberGuid is put unconditionally here, so an empty stored id is sent as an empty string
     * rather than left out.
     */
    public RequestModel getNotificationCount() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("subscriberGuid", UserInfo.GetUserID(mContext));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_getnotificationscountbysubscriberguid);

        return new RequestModel(URL, entity);
    }

    /**
     * The argument named subscriberGuid is sent as itemGuid, while the body's subscriberGuid key
     * holds the stored user id. latestCommentsGuid goes under lastCommentGuid.
     */
    public RequestModel getComments(int type, String subscriberGuid, String latestCommentsGuid) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("itemGuid", subscriberGuid);
        params.put("lastCommentGuid", latestCommentsGuid);
        // The item type is a plain int under itemType, the same key postComment uses, so both
        // builders must agree on the numbering.
        params.put("itemType", type);
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_comments);

        return new RequestModel(URL, entity);
    }

    /**
     * Sends only the shared fields and the optional subscriberGuid.
     */
    public RequestModel getStoreItems() throws JSONException {
        JSONObject params = new JSONObject();
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("companyID", COMPANY_ID);
        params.put("token", TOKEN);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_store_items);

        return new RequestModel(URL, entity);
    }

    /**
     * Sends no subscriber or device data, only the token, company and language.
     */
    public RequestModel getCities() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("companyID", COMPANY_ID);
        params.put("token", TOKEN);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_cities);

        return new RequestModel(URL, entity);
    }

    /**
     * Same minimal body as getCities, with the countries endpoint resource.
     */
    public RequestModel getCountries() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("companyID", COMPANY_ID);
        params.put("token", TOKEN);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_countries);

        return new RequestModel(URL, entity);
    }

    /**
     * The comment text goes under commentBody. itemGuid and itemType name what it belongs to,
     * matching the keys getComments reads.
     */
    public RequestModel postComment(String itemGuid, String comment, int type) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("itemGuid", itemGuid);
        params.put("commentBody", comment);
        params.put("itemType", type);
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_post_comment);

        return new RequestModel(URL, entity);
    }

    /**
     * Sends only the shared fields and the optional subscriberGuid; nothing in the body describes
     * the message itself.
     */
    public RequestModel sendNassifOnlinePush() throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_send_nassif_push);

        return new RequestModel(URL, entity);
    }

    /**
     * The item goes under itemGuid with the optional subscriberGuid identifying who likes it.
     */
    public RequestModel likeVideo(String itemGuid) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("itemGuid", itemGuid);
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_like_video);

        return new RequestModel(URL, entity);
    }

    /**
     * Same body as likeVideo; only the endpoint resource differs.
     */
    public RequestModel unLikeVideo(String itemGuid) throws JSONException {
        JSONObject params = new JSONObject();

        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("itemGuid", itemGuid);
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_unlike_video);

        return new RequestModel(URL, entity);
    }

    /**
     * Sends only the shared fields and the optional subscriberGuid, so the history returned is
     * that of the stored user.
     */
    public RequestModel getPurchaseHistory() throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_purchase_history);

        return new RequestModel(URL, entity);
    }

    /**
     * Builds the body for checking a store purchase receipt. The user id is tested for null as
     * well as empty, and a null itemID leaves productID out. The receipt string is passed through
     * exactly as given.
     */
    public RequestModel verifyReceipt(String itemID, String receipt) throws JSONException {
        JSONObject params = new JSONObject();

        if (UserInfo.GetUserID(mContext) != null && !UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("companyID", COMPANY_ID);
        params.put("token", TOKEN);
        if (itemID != null) {
            params.put("productID", itemID);
        }
        params.put("receipt", receipt);
        params.put("platform", ANDROID_PLATFORM);
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_verify_receipt);

        // the body holds the API token and the purchase receipt, so only the product is logged
        Log.d("IN APP", "productID: " + itemID);

        return new RequestModel(URL, entity);
    }

    /**
     * Builds the order body from the delivery fields the caller supplies. items has to be the text
     * of a JSON array, because it is parsed rather than sent as a plain string.
     */
    public RequestModel Checkout(String firstName, String lastName, final int cityID, String street,
                                 String building, String floor, String phoneNumber, String items) throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        params.put("companyID", COMPANY_ID);
        params.put("token", TOKEN);
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        // cityID is turned into a string, so a city id of 7 goes out as "7", not as the number 7.
        params.put("cityID", String.valueOf(cityID));
        params.put("street", street);
        params.put("building", building);
        params.put("floor", floor);
        params.put("phoneNumber", phoneNumber);
        params.put("items", items);
        // new JSONArray parses the items text, so the body carries a nested array. For example,
        // "[{\"id\":1}]" becomes an array of one object, and malformed text throws a JSONException
        // out of this method.
        params.put("items", new JSONArray(items));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_checkout);
        return new RequestModel(URL, entity);
    }

    /**
     * The only method here that sends its own request. It builds the body with
     * getLogItemActionRequest and posts it asynchronously, so it returns before any response
     * arrives. Every outcome is only logged, which means a failed log never reaches the caller.
     * The ctx argument is used for the post, separately from mContext.
     */
    public void logItemAction(Context ctx, String itemGuid) throws JSONException {

        AsyncHttpClient client = new MyHttpClient();
        RequestModel requestModel = getLogItemActionRequest(itemGuid);
        // Generic types are erased at runtime, so the anonymous TypeToken subclass records
        // ServerResponse<Object> for the handler to parse the reply into.
        Type type = new TypeToken<ServerResponse<Object>>() {
        }.getType();

        // The content type is given here because the entity built by getLogItemActionRequest
        // carries none of its own.
        client.post(ctx, requestModel.getUrl(),
                requestModel.getEntity(), "application/json",
                new ServerResponseHandler<Object>(type) {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    // The result is ignored. Success and each failure kind are logged the same
                    // way, with only the server message.
                    @Override
                    public void onServerSuccess(Object result,
                                                String message) {
                        Log.d("logItemAction",
                                "Message>>>" + message);
                    }

                    @Override
                    public void onDataError(String message) {
                        Log.d("logItemAction",
                                "Message>>>" + message);
                    }

                    @Override
                    public void onServerFailure(String message) {
                        Log.d("logItemAction",
                                "Message>>>" + message);
                    }

                    @Override
                    public void onConnectivityError(String message) {
                        Log.d("logItemAction",
                                "Message>>>" + message);
                    }

                });
    }

    /**
     * Builds the consumption report, which is posted to the consumption_url resource alone rather
     * than to api_base_url plus an endpoint. The token goes under "Authorization", and the
     * reference number, source and consumption keys are capitalized.
     */
    public RequestModel consumption(Consumption consumption) throws JSONException {
        JSONObject params = new JSONObject();

        params.put("Authorization", TOKEN);
        params.put("companyID", COMPANY_ID);
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));
        // This literal matches the one in submitDeviceInfo and is not read from the build, so both
        // need updating together.
        params.put("appVersion", "2.0.7");
        params.put("ReferenceNumber", consumption.getReferenceNumber());
        params.put("Source", consumption.getSource());
        params.put("Consumption", consumption.getConsumption());
        params.put("platform", ANDROID_PLATFORM);
        params.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");

        String URL = mContext.getString(R.string.consumption_url);
        return new RequestModel(URL, entity);
    }

    /**
     * Public so the body can be built without sending it. logItemAction uses it and then posts the
     * result itself. The action type is fixed to ACTION_TYPE_PLAY.
     */
    public RequestModel getLogItemActionRequest(String itemGuid) throws JSONException {

        JSONObject params = new JSONObject();
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);
        params.put("itemGuid", itemGuid);
        params.put("platform", ANDROID_PLATFORM);
        params.put("actionType", ACTION_TYPE_PLAY);
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("languageID", SecurePreferences.getInstance(mContext)
                .getString("LANGUAGE_ID"));

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_LogItemActionByGUID);

        return new RequestModel(URL, entity);
    }

    /**
     * Sends only the optional subscriberGuid, the token and the company id, with no language or
     * device fields.
     */
    public RequestModel logoutUnregisterPush() throws JSONException {
        JSONObject params = new JSONObject();

        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            params.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }
        params.put("token", TOKEN);
        params.put("companyID", COMPANY_ID);

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        String URL = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_logout);

        return new RequestModel(URL, entity);
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails at runtime, and the original
        // throwable escapes as is. The RuntimeException return type exists only so call sites can
        // write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
