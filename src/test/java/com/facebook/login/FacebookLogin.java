package com.facebook.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Plays Facebook for the app's Facebook sign-in: the result FacebookActivity hands back for the request the app
 * started, and the Graph API's answer to the app's "me" request (a Robolectric shadow of GraphRequest.executeAsync).
 */
@Implements(GraphRequest.class)
public class FacebookLogin {
    private static JSONObject me;

    @RealObject
    private GraphRequest request;

    /** The result FacebookActivity returns when the user signs in as {@code user} (the Graph fields id, name, email). */
    public static Intent signedIn(Intent started, JSONObject user) {
        me = user;
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("token-" + user.optString("id"), request.getApplicationId(), user.optString("id"),
                request.getPermissions(), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }

    @Implementation
    protected GraphRequestAsyncTask executeAsync() {
        if ("me".equals(request.getGraphPath()))
            new Handler(Looper.getMainLooper()).post(() -> request.getCallback().onCompleted(new GraphResponse(request, null, me.toString(), me)));
        return null;
    }
}
