/*
 * Maps the async client's callbacks to app outcomes. Transport failures go to onConnectivityError,
 * and a JSON object body is routed by its Response and Status codes to success,
 * email-not-verified, a special listener or server failure. On success the whole body is parsed
 * into the envelope Type given at construction. Exceptions during parsing or in the callbacks
 * become onDataError.
 */
package fm.nassifzeytoun.datalayer.Server;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ServerResponseHandler<T> extends JsonHttpResponseHandler {

    /**
     * Must describe the whole envelope, for example a ServerResponse of the data class, because
     * the entire body is parsed with it. The no-argument constructor leaves it unset.
     */
    private Type type;
    private static final int EMAIL_NOT_VERIFIED_RESPONSE_CODE = 2;


    private SpecialResponse mListener;


    public interface SpecialResponse {
        void onSpecialResponse(String message);
    }

    public ServerResponseHandler(Type t) {
        this.type = t;
    }

    public ServerResponseHandler() {
    }

    private Type getType() {
        return type;
    }

    private void setType(Type type) {
        this.type = type;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);

        if (throwable.getMessage() != null) {
            onConnectivityError(throwable.getMessage().toString());
        } else {
            onConnectivityError(ApplicationContext.getInstance().getString(R.string.error_internet_connection));
        }
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        // Plain-text and JSON-array failures both map to the generic connection-error string, and
        // the body content is not passed on.
        onConnectivityError(ApplicationContext.getInstance().getString(R.string.error_connection));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        onConnectivityError(ApplicationContext.getInstance().getString(R.string.error_connection));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


        try {

            super.onSuccess(statusCode, headers, response);

            Log.e(">>>>>>RESP==>", response.toString());
            // optInt gives 0 for a missing or non-numeric field, so Response 0 with Status 1 still
            // counts as success.
            if (response.optInt("Response") == 1 || response.optInt("Status") == 1) {
                ServerResponse svrResp = JsonProvider.getObject(response.toString(), getType());
                onServerSuccess((T) svrResp.getData(), svrResp.getMessage());

            } else if (response.optInt("Response") == EMAIL_NOT_VERIFIED_RESPONSE_CODE) {
                // Response 2 is tested before the Status 2 branch, so a body with both codes equal
                // to 2 reaches onEmailNotVerified.
                onEmailNotVerified(response.getString("Message"));
            } else if (response.optInt("Response") == -2 || response.optInt("Status") == 2) {
                // With no listener registered, this response is dropped and no callback runs.
                if (mListener != null) mListener.onSpecialResponse(response.getString("Message"));
            } else {
                // A missing Message makes getString throw, which the catch below turns into
                // onDataError.
                onServerFailure(response.getString("Message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Exceptions thrown inside onServerSuccess and the other callbacks also land here.
                // Errors thrown by onDataError itself are only printed.
                onDataError(e.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public abstract void onServerSuccess(T data, String message);

    public abstract void onServerFailure(String error);

    public abstract void onDataError(String error);

    public abstract void onConnectivityError(String error);

    /**
     * Empty by default, so unless a subclass overrides it, an email-not-verified response produces
     * no callback.
     */
    public void onEmailNotVerified(String error) {
    }

    public void setSpecialResponseListener(SpecialResponse listener) {
        this.mListener = listener;
    }


}
