/*
 * Builds each push-server request as two ordered maps, form fields and headers, and hands both to
 * the matching PushManager hook so it can change them. It then passes them to send. send resolves
 * the URL and runs post either inline or on one shared background thread. It parses the body with
 * Gson into the call's ApiResponse type and reports success or a localized error string. Network
 * and parse failures reach the caller only as a listener failure message, not as exceptions. When
 * the listener is null, the outcome is dropped.
 */
package com.lib.apps2you.push_notification.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.apps2you.push_notification.PushManager;
import com.lib.apps2you.push_notification.PushResourceIds;
import com.lib.apps2you.push_notification.api.http_handler.RequestParams;
import com.lib.apps2you.push_notification.api.listener.CheckVersionListener;
import com.lib.apps2you.push_notification.api.listener.ResponseListener;
import com.lib.apps2you.push_notification.api.model.ApiResponse;
import com.lib.apps2you.push_notification.api.model.KeyValuePair;
import com.lib.apps2you.push_notification.api.model.Language;
import com.lib.apps2you.push_notification.api.model.PushMessage;
import com.lib.apps2you.push_notification.api.model.Registration;
import com.lib.apps2you.push_notification.api.model.Zone;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push server's calls: form POSTs to the URLs in the string resources PushResourceIds names,
 * answered with an ApiResponse JSON envelope. Each call runs its PushManager.forwardRequestN hook
 * first. Asynchronous calls answer on the main thread, the *Sync ones on the calling thread.
 */
public class APICalls {
    /**
     * One worker thread, so asynchronous calls run one at a time in the order submitted. A slow
     * request can take up to 30 s to connect plus 30 s per read, and it holds back every later
     * call.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Gson needs the full generic type to build Data as the right class. With a plain
     * ApiResponse.class, Data would come back as Gson's generic maps or lists instead of
     * Registration, Zone or Language objects.
     */
    private static final Type REGISTRATION = new TypeToken<ApiResponse<Registration>>() {}.getType();
    private static final Type ZONES = new TypeToken<ApiResponse<ArrayList<Zone>>>() {}.getType();
    private static final Type LANGUAGES = new TypeToken<ApiResponse<ArrayList<Language>>>() {}.getType();
    private static final Type MESSAGE = new TypeToken<ApiResponse<Object>>() {}.getType();
    private static final Type VERSION = new TypeToken<ApiResponse<Integer>>() {}.getType();

    /**
     * Every request except the version check starts with DeviceID. Because RequestParams keeps
     * insertion order, the fields added afterwards follow it in the encoded body.
     */
    private static RequestParams params(String deviceId) {
        RequestParams params = new RequestParams();
        params.add("DeviceID", deviceId);
        return params;
    }

    /**
     * Runs asynchronously. On success the listener gets the whole envelope, with the Registration
     * in Data.
     */
    public static void registerPush(Context context, String token, String deviceId, ResponseListener<ApiResponse<Registration>> listener) {
        RequestParams params = params(deviceId), headers = new RequestParams();
        params.add("Token", token);
        PushManager.getInstance().forwardRequest1(params, headers);
        send(context, PushResourceIds.push_register, params, headers, REGISTRATION, listener, false);
    }

    /**
     * Same request as registerPush, but blocking: the network call and the listener both run on
     * the calling thread before this returns. On Android's main thread the network check throws a
     * RuntimeException, and send reports that as an invalid server response.
     */
    public static void registerPushSync(Context context, String token, String deviceId, ResponseListener<ApiResponse<Registration>> listener) {
        RequestParams params = params(deviceId), headers = new RequestParams();
        params.add("Token", token);
        PushManager.getInstance().forwardRequest2(params, headers);
        send(context, PushResourceIds.push_register, params, headers, REGISTRATION, listener, true);
    }

    /**
     * The listener gets only the server's Message text; message() discards any Data.
     */
    public static void unRegisterPush(Context context, String registrationGuid, String deviceId, ResponseListener<String> listener) {
        RequestParams params = params(deviceId), headers = new RequestParams();
        params.add("RegistrationGuid", registrationGuid);
        PushManager.getInstance().forwardRequest3(params, headers);
        send(context, PushResourceIds.push_un_register, params, headers, MESSAGE, message(listener), false);
    }

    public static void getLanguages(Context context, String deviceId, ResponseListener<ApiResponse<ArrayList<Language>>> listener) {
        RequestParams params = params(deviceId), headers = new RequestParams();
        PushManager.getInstance().forwardRequest4(params, headers);
        send(context, PushResourceIds.push_get_languages, params, headers, LANGUAGES, listener, false);
    }

    /**
     * The appGuid argument is sent in the DeviceID field, not under a name of its own.
     */
    public static void getZones(Context context, String token, String appGuid, ResponseListener<ApiResponse<ArrayList<Zone>>> listener) {
        RequestParams params = params(appGuid), headers = new RequestParams();
        params.add("Token", token);
        PushManager.getInstance().forwardRequest5(params, headers);
        send(context, PushResourceIds.get_zone, params, headers, ZONES, listener, false);
    }

    public static void checkVersionControl(Context context, String appId, String version, String screen, CheckVersionListener listener) {
        // An empty or null appId fails at once on the calling thread, before the hook runs or any
        // request is made. The listener is called without a null check, here and in the callbacks
        // below, so it cannot be null.
        if (TextUtils.isEmpty(appId)) {
            listener.failure(context.getString(PushResourceIds.error_app_id_not_found));
            return;
        }
        RequestParams params = new RequestParams(), headers = new RequestParams();
        params.add("AppID", appId);
        // A null version or screen is sent as an empty value, because post encodes null as an
        // empty string.
        params.add("Version", version);
        params.add("Screen", screen);
        PushManager.getInstance().forwardRequest6(params, headers);
        send(context, PushResourceIds.check_version_control, params, headers, VERSION, new ResponseListener<ApiResponse<Integer>>() {
            @Override
            public void Success(ApiResponse<Integer> response) {
                // Missing Data counts as 0, which falls through to denyAccess. For example,
                // {"Data":2,"Message":"m"} calls optionalUpdate("m", ...). Each verdict gets an
                // empty OnActionTaken, so invoking it does nothing.
                int status = response.getData() == null ? 0 : response.getData();
                // 1 allow, 2 optional update, 3 forced update, anything else: access denied
                if (status == 1)
                    listener.allowAccess(response.getMessage(), () -> { });
                else if (status == 2)
                    listener.optionalUpdate(response.getMessage(), () -> { });
                else if (status == 3)
                    listener.forceUpdate(response.getMessage(), () -> { });
                else
                    listener.denyAccess(response.getMessage(), () -> { });
            }

            @Override
            public void failure(String message) {
                listener.failure(message);
            }
        }, false);
    }

    public static void setPushStatus(Context context, String deviceId, PushMessage message, ResponseListener<String> listener) {
        RequestParams params = params(deviceId), headers = new RequestParams();
        // The whole PushMessage is sent as one form field holding its JSON, keyed by the
        // SerializedName names, such as {"PushID":...,"Status":3,...}.
        params.add("Status", new Gson().toJson(message));
        PushManager.getInstance().forwardRequest7(params, headers);
        send(context, PushResourceIds.push_set_status, params, headers, MESSAGE, message(listener), false);
    }

    public static void setPushStatusList(Context context, String deviceId, ArrayList<PushMessage> messages, ResponseListener<String> listener) {
        RequestParams params = params(deviceId), headers = new RequestParams();
        // The list is sent as a single JSON array field; an empty list sends [].
        params.add("Statuses", new Gson().toJson(messages));
        PushManager.getInstance().forwardRequest8(params, headers);
        send(context, PushResourceIds.push_set_statuses, params, headers, MESSAGE, message(listener), false);
    }

    /**
     * Blocking twin of setPushStatusList with its own hook. The listener runs on the calling
     * thread before this returns.
     */
    public static void setPushStatusListSync(Context context, String deviceId, ArrayList<PushMessage> messages, ResponseListener<String> listener) {
        RequestParams params = params(deviceId), headers = new RequestParams();
        params.add("Statuses", new Gson().toJson(messages));
        PushManager.getInstance().forwardRequest9(params, headers);
        send(context, PushResourceIds.push_set_statuses, params, headers, MESSAGE, message(listener), true);
    }

    public static void setUserInfo(Context context, String deviceId, String userType, ArrayList<KeyValuePair> userData, ResponseListener<String> listener) {
        RequestParams params = params(deviceId), headers = new RequestParams();
        params.add("UserType", userType);
        // userData is sent as a JSON array of {"Key":...,"Value":...} objects.
        params.add("UserData", new Gson().toJson(userData));
        PushManager.getInstance().forwardRequest10(params, headers);
        send(context, PushResourceIds.user_set_info, params, headers, MESSAGE, message(listener), false);
    }

    public static void setRegistrationSetting(Context context, String deviceId, String key, String value, ResponseListener<String> listener) {
        RequestParams params = params(deviceId), headers = new RequestParams();
        params.add("Key", key);
        params.add("Value", value);
        PushManager.getInstance().forwardRequest11(params, headers);
        send(context, PushResourceIds.push_set_push_settings, params, headers, MESSAGE, message(listener), false);
    }

    /**
     * Adapts a String listener to the envelope type by passing on only Message. A null listener
     * yields a wrapper that ignores both outcomes, while the wrapper itself is never null.
     */
    private static ResponseListener<ApiResponse<Object>> message(ResponseListener<String> listener) {
        return new ResponseListener<ApiResponse<Object>>() {
            @Override
            public void Success(ApiResponse<Object> response) {
                if (listener != null)
                    listener.Success(response.getMessage());
            }

            @Override
            public void failure(String message) {
                if (listener != null)
                    listener.failure(message);
            }
        };
    }

    private static <T> void send(Context context, int urlId, RequestParams params, RequestParams headers, Type type,
                                 ResponseListener<T> listener, boolean sync) {
        // The URL is read from resources on the calling thread, before any switch to the worker.
        String url = context.getString(urlId);
        Runnable call = () -> {
            T response = null;
            String error;
            try {
                // An empty body makes Gson return null. That is reported as an invalid server
                // response, not as a success with null.
                response = new Gson().fromJson(post(url, params, headers), type);
                error = response == null ? context.getString(PushResourceIds.error_invalid_server_response) : null;
            } catch (IOException e) {
                // Any IOException, including timeouts and unreachable hosts, is reported as no
                // internet connection.
                error = context.getString(PushResourceIds.error_no_internet_connection);
            } catch (RuntimeException e) {
                // Covers malformed JSON from Gson and the IllegalStateException that post throws
                // for a non-2xx status.
                error = context.getString(PushResourceIds.error_invalid_server_response);
            }
            // Copied into new locals because the reply lambda may capture only effectively final
            // variables, and response and error are each assigned in more than one place.
            T result = response;
            String failure = error;
            Runnable reply = () -> {
                if (listener == null)
                    return;
                if (failure == null)
                    listener.Success(result);
                else
                    listener.failure(failure);
            };
            // In sync mode the listener runs on the caller's thread. Otherwise it is posted to the
            // main thread after the request has finished on the worker.
            if (sync)
                reply.run();
            else
                new Handler(Looper.getMainLooper()).post(reply);
        };
        if (sync)
            call.run();
        else
            EXECUTOR.execute(call);
    }

    private static String post(String url, RequestParams params, RequestParams headers) throws IOException {
        StringBuilder body = new StringBuilder();
        // Builds an application/x-www-form-urlencoded body in map order. For example, DeviceID "a
        // b" and Token null give DeviceID=a+b&Token=.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0)
                body.append('&');
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Headers are set after Content-Type, so a hook header with that name replaces it.
            for (Map.Entry<String, String> e : headers.entrySet())
                connection.setRequestProperty(e.getKey(), e.getValue());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Only statuses 200 to 299 pass. For example, 204/100 is 2 and passes, while 404/100
            // is 4 and throws.
            if (connection.getResponseCode() / 100 != 2)
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop; with a non-empty buffer
                // it does not return 0.
                for (int n; (n = in.read(buffer)) > 0; )
                    bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on every exception path, releasing the connection.
            connection.disconnect();
        }
    }
}
