/*
 * Runs the login screen, which offers username and password or one of three social sign-ins:
 * Facebook, Google, and Twitter through Firebase. Each path collects a name, email, id and picture
 * URL and passes them to login() with a numeric type, which posts them to the server together with
 * the cached latitude and longitude. On success the profile is saved, a SOCIAL_LOGIN flag is
 * stored, and the next screen depends on the host activity. The fragment lifecycle sets up shared
 * state: callbackManager is created in onCreate, googleApiClient is built in onActivityCreated,
 * connected in onStart and disconnected on stop or destroy, and httpClient is cancelled on
 * destroy.
 */
package fm.nassifzeytoun.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OAuthProvider;
import com.google.gson.reflect.TypeToken;
import com.lib.apps2you.push_notification.PushManager;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.services.LocationService;
import fm.nassifzeytoun.ui.InitialActivity;
import fm.nassifzeytoun.ui.LoginActivity;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.TelephonyUtils;

import java.lang.reflect.Type;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Evaluated once, when the class is initialised. onActivityResult compares against it only to
     * skip the Facebook code, because the callback manager has already consumed that result by
     * then.
     */
    public static final int callbackRequestCodeOffset = FacebookSdk.getCallbackRequestCodeOffset();
    /**
     * The two dividers are made INVISIBLE instead of GONE in onViewCreated, so they keep their
     * layout space while the form around them disappears.
     */
    private View dividerTop;
    private View dividerBottom;
    private ImageButton facebookButton;
    private ImageButton googleButton;
    private ImageButton twitterButton;
    private Button loginButton;
    private EditText usernameField;
    private EditText passwordField;
    private TextView forgotPasswordView;
    private TextView registerView;
    /**
     * Both coordinates stay "0" and are sent that way to the server whenever permission is missing
     * or the location lookup has not run.
     */
    private String latitude = "0";
    private String longitude = "0";
    /**
     * Reads the coordinates synchronously from LocationService when fine location is granted.
     * Otherwise it asks with request code 1, and onRequestPermissionsResult matches that code to
     * call this method again.
     */
    private void updateLocation() {
        if (hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, getActivity())) {
            LocationService service=new LocationService(getActivity());
            latitude = String.valueOf(service.getLatitude());
            longitude = String.valueOf(service.getLongitude());
        } else {
            // If a rationale is due, requestLocationPermission only shows a toast and makes no
            // request, so the coordinates keep their previous values.
            requestLocationPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, 1, getActivity());
        }
    }
    public static boolean hasPermission(String permission, Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each login or resend replaces this with a new client, so onDestroy and onLoadingViewHide
     * cancel only the most recently started request.
     */
    private MyHttpClient httpClient;

    /**
     * Created in onCreate. It must exist before onActivityResult forwards results to it, or the
     * Facebook callbacks never fire.
     */
    private CallbackManager callbackManager;

    /**
     * Built once in onActivityCreated. It is null until then, so every use checks for null, and
     * sign-out and revoke also require it to be connected.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Maps a successful account to login type 3: the display name becomes socialName, the account
     * id becomes socialId, and a missing email or photo becomes "". The server request is
     * asynchronous, so sign-out and revoke run right after it is sent and do not wait for its
     * reply. A failed result only signs out.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        Log.d("Google", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            String name = acct.getDisplayName();
            String username = acct.getId();
            Uri photoUrl = acct.getPhotoUrl();
            String pictureURL = photoUrl != null ? photoUrl.toString() : "";
            String idToken = acct.getServerAuthCode();
            String mail = acct.getEmail();
            mail = mail != null ? mail : "";
            pictureURL = pictureURL != null ? pictureURL : "";
            try {
                login(3, name, mail, username, pictureURL.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            signOutGoogle();
            revokeGoogleAccess();
        } else {
            signOutGoogle();

        }
    }

    /**
     * Registers a callback on the shared LoginManager. A successful Facebook login starts an
     * asynchronous Graph "me" request, and its completion calls login with type 1. A null Graph
     * object is routed to onError, which logs the failure and shows it as a toast.
     */
    private void setupFacebookCallback() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        try {
                            Log.e("<?><?><?><?>", "Login to Facebook Successful");
                            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    if (object != null) {
                                        String email = object.optString("email");
                                        String id = object.optString("id");
                                        String name = object.optString("name");
                                        String picURL = "https://graph.facebook.com/" + id + "/picture?type=large";
                                        email = email != null ? email : "";
                                        id = id != null ? id : "";
                                        name = name != null ? name : "";
                                        try {
                                            login(1, name, email, id, picURL);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        onError(new FacebookException("Json Parsing Error"));
                                    }
                                }
                            });
                            // Asks for exactly the three fields that onCompleted reads, so the
                            // email arrives in the response.
                            Bundle params = new Bundle();
                            params.putString("fields", "id,name,email");
                            request.setParameters(params);
                            request.executeAsync();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.e("<?><?><?><?>", "Login to Facebook Canceled By User");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        String err = "Login to Facebook Failed>>>\n" + error.getMessage();
                        Log.e("<?><?><?><?>", err);
                        Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sends one login request, and each caller picks a type: 0 for the password form, 1 for
     * Facebook, 2 for Twitter and 3 for Google. For type 0, onClick passes the username as mail
     * and the password as socialId. The reply is parsed as ServerResponse<Profile>, and the
     * handler callbacks below drive the loading view, storage and navigation.
     */
    private void login(final int loginType, String socialName, String mail,
                       final String socialId, String pictureURL) throws JSONException {

        AppUtils.hideKeyboard(getActivity());

        // A fresh client per call, assigned to the field so that lifecycle cancellation reaches
        // this request.
        httpClient = new MyHttpClient();

        RequestModel request = new RequestDataProvider(ApplicationContext.getInstance()).loginV2(loginType, mail, socialId, latitude, longitude, socialName, pictureURL);
        String url = getString(R.string.api_base_url) + getString(R.string.api_login);
        // The anonymous TypeToken subclass keeps the generic type ServerResponse<Profile>, which
        // erasure would otherwise lose, so the handler can deserialise the Profile payload.
        Type resultType = new TypeToken<ServerResponse<Profile>>() {
        }.getType();

        // The timeout is 25000 ms, that is 25 seconds, for this request only.
        httpClient.setTimeout(25000);
        httpClient.post(ApplicationContext.getInstance(), request.getUrl(), request.getEntity()
                , "application/json", new ServerResponseHandler<Profile>(resultType) {

                    // Shows the loading view when the request starts. onFinish dismisses it, so
                    // the pair brackets every outcome.
                    @Override
                    public void onStart() {
                        try {
                            super.onStart();
                            showLoading();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onServerSuccess(Profile user, String message) {
                        try {
                            // The fragment may be detached by the time the reply arrives. In that
                            // case nothing is saved and no navigation happens.
                            if (getActivity() == null) {
                                return;
                            }
                            // A success reply without a profile is treated as a refusal, and only
                            // the server message is shown.
                            if (user != null) {
                                if (getActivity() != null) {
                                    try {
                                        // A failure to submit device info is only printed, so the
                                        // profile is still saved and navigation still proceeds.
                                        AppUtils.submitDeviceInfo2(getActivity());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                ApplicationContext.getInstance().saveUserProfile(user);
                                UserInfo.SetUserID(getActivity(), user.getSubscriberGuid());
                                // The password login stores "" and types 1 to 3 store "1". Any
                                // other type leaves the previously stored flag unchanged.
                                switch (loginType) {
                                    case 0:
                                        SecurePreferences.getInstance(getActivity()).put("SOCIAL_LOGIN", "");
                                        break;
                                    case 1:
                                        SecurePreferences.getInstance(getActivity()).put("SOCIAL_LOGIN", "1");
                                        break;
                                    case 2:
                                        SecurePreferences.getInstance(getActivity()).put("SOCIAL_LOGIN", "1");
                                        break;
                                    case 3:
                                        SecurePreferences.getInstance(getActivity()).put("SOCIAL_LOGIN", "1");
                                        break;
                                }
                                try {


                                    // Push registration runs only when the host is
                                    // InitialActivity. Any exception here is printed, and the
                                    // finally block still navigates.
                                    PushManager pushManager = PushManager.getInstance();
                                    String sub = pushManager.getSubscriberId();
                                    if (getActivity() instanceof InitialActivity) {
                                        ((InitialActivity) getActivity()).registerPushDevice(sub);
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    // The next screen depends on the host. MainActivity returns to
                                    // its home screen, InitialActivity opens MainActivity and
                                    // closes itself, and LoginActivity just closes. Any other host
                                    // stays on this screen.
                                    if (getActivity() instanceof MainActivity) {
                                        navigateAfterLogin();
                                    } else if (getActivity() instanceof InitialActivity) {
                                        Intent i = new Intent(getActivity(), MainActivity.class);
                                        startActivity(i);
                                        getActivity().finish();
                                    } else if (getActivity() instanceof LoginActivity) {
                                        getActivity().finish();
                                    }
                                }
                            } else {
                                Toast.makeText(ApplicationContext.getInstance(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Runs after every success callback, including one with a null profile, so
                        // a MainActivity host refreshes its notification count in every case.
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).loadNotificationCount();
                        }
                    }

                    @Override
                    public void onConnectivityError(String errMessage) {
                        try {
                            if (ApplicationContext.getInstance() != null && errMessage != null) {
                                Toast.makeText(ApplicationContext.getInstance(), errMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onServerFailure(String errMessage) {
                        try {
                            if (ApplicationContext.getInstance() != null && errMessage != null) {
                                Toast.makeText(ApplicationContext.getInstance(), errMessage, Toast.LENGTH_SHORT).show();
                                passwordField.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        passwordField.setText("");
                                        passwordField.setOnClickListener(null);
                                        passwordField.setOnFocusChangeListener(null);
                                    }
                                });
                                passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        if (hasFocus) {
                                            passwordField.setText("");
                                            passwordField.setOnClickListener(null);
                                            passwordField.setOnFocusChangeListener(null);
                                        }
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onDataError(String errMessage) {
                        try {
                            if (ApplicationContext.getInstance() != null && errMessage != null) {
                                Toast.makeText(ApplicationContext.getInstance(), errMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        try {
                            dismissLoading();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onEmailNotVerified(String message) {
                        try {
                            super.onEmailNotVerified(message);
                            showResendEmailDialog(message);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Has no arguments and no state to restore, so every field is filled in later by the lifecycle
     * methods.
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Runs only on a connected client, and the result status is ignored.
     */
    private void revokeGoogleAccess() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                }
            });

        }
    }

    /**
     * Chooses the next screen from the host activity. For MainActivity it resets the menu and
     * shows home in place, instead of starting a new activity.
     */
    private void navigateAfterLogin() {
        if (getActivity() instanceof InitialActivity) {
            Intent i = new Intent(getActivity(), MainActivity.class);
            startActivity(i);
            getActivity().finish();
        } else if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).resetMainMenu();
            ((MainActivity) getActivity()).showHomeFragment();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Removes this fragment, pops the top back-stack entry, then adds VerifyEmailFragment with the
     * trimmed username and the raw password. commitAllowingStateLoss lets this run from the
     * asynchronous resend reply even after the activity state has been saved, where a plain commit
     * would throw.
     */
    private void showVerifyEmailFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        transaction.commit();

        fragmentManager.popBackStack();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, VerifyEmailFragment.newInstance(usernameField.getText().toString().trim(), passwordField.getText().toString()));
        fragmentTransaction.addToBackStack(getString(R.string.TAG_VERIFY_EMAIL));
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. "Resend" calls
     * resendVerificationEmail, and "Ok" just closes the dialog.
     */
    private void showResendEmailDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.Resend_Email), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    resendVerificationEmail();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.show();
    }

    /**
     * Needed as the listener passed to enableAutoManage. Connection failures are ignored, so a
     * failed Google connection only means sign-out and revoke are skipped.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


    private void loginWithFacebook() {
        requestFacebookPermissions();
    }

    /**
     * Requests the public_profile and email read permissions. The outcome comes back through
     * onActivityResult, then callbackManager, then the callback registered in
     * setupFacebookCallback.
     */
    private void requestFacebookPermissions() {
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
    }

    /**
     * Request code 138 is the value onActivityResult checks to recognise the Google sign-in
     * result.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 138);
    }

    /**
     * Removes WebView session cookies, then signs in with Firebase's OAuth provider "twitter.com".
     * Success maps the profile image URL from the additional user info, plus email, display name
     * and Firebase uid, into login type 2. Failure shows a toast.
     */
    private void loginWithTwitter() {
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();

        OnSuccessListener<AuthResult> successListener = (AuthResult authResult) -> {
            // Read from the provider's raw profile map. If the key is absent the value is null,
            // and it is passed on as the picture URL.
            String profile_image_url_https = (String) authResult.getAdditionalUserInfo().getProfile().get("profile_image_url_https");
            String email = authResult.getUser().getEmail();
            String name = authResult.getUser().getDisplayName();
            String userName = authResult.getUser().getUid();

            email = email != null ? email : "";

            try {
                login(2, name, email, String.valueOf(userName), profile_image_url_https);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };

        OnFailureListener failureListener = (Exception e) -> {
            e.printStackTrace();
            Toast.makeText(ApplicationContext.getInstance(), "Login with Twitter failure", Toast.LENGTH_SHORT).show();
        };

        // There's something already here! Finish the sign-in for your user.
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // A pending result exists when an earlier provider flow is still finishing. The listeners
        // are attached to it instead of starting a second sign-in.
        Task<AuthResult> pendingResultTask = firebaseAuth.getPendingAuthResult();
        if (pendingResultTask != null) {
            pendingResultTask
                    .addOnSuccessListener(successListener)
                    .addOnFailureListener(failureListener);
        } else {
            OAuthProvider.Builder provider = OAuthProvider.newBuilder("twitter.com");
            firebaseAuth
                    .startActivityForSignInWithProvider(getActivity(), provider.build())
                    .addOnSuccessListener(successListener)
                    .addOnFailureListener(failureListener);
        }
    }

    /**
     * Like revokeGoogleAccess, this runs only on a connected client and ignores the returned
     * status.
     */
    private void signOutGoogle() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                }
            });
        }
    }

    /**
     * Posts the untrimmed username to request a new verification mail and expects a Boolean reply.
     * True leads to the verify-email screen, false shows the server message. Connectivity errors
     * are only logged, and server or data failures are ignored.
     */
    private void resendVerificationEmail() throws JSONException {

        httpClient = new MyHttpClient();
        RequestModel request = new RequestDataProvider(getActivity()).resendEmail(usernameField.getText().toString());
        Type resultType = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();

        httpClient.post(getActivity(), request.getUrl(), request.getEntity(), "application/json", new ServerResponseHandler<Boolean>(resultType) {

            @Override
            public void onStart() {
                super.onStart();
                try {
                    showLoading();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onConnectivityError(String errMessage) {
                Log.d("IN APP VERIFY", errMessage);
            }

            @Override
            public void onServerSuccess(Boolean success, String errMessage) {
                try {
                    if (success) {
                        showVerifyEmailFragment();
                    } else {
                        Toast.makeText(getActivity(), errMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onServerFailure(String errMessage) {
            }

            @Override
            public void onDataError(String errMessage) {
            }

            @Override
            public void onFinish() {
                try {
                    super.onFinish();
                    dismissLoading();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * requestPermissions is the fragment's own call, so the answer is delivered to this fragment's
     * onRequestPermissionsResult and not only to the activity.
     */
    public void requestLocationPermission(String permission, int requestCode, Activity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Toast.makeText(getActivity(), "GPS permission allows us to access location data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        // Calls the base implementation first, then reports true so the base class enables home
        // navigation for this screen.
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.TAG_LOGIN);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        // Calls the base implementation first, then reports true so the action bar is shown on
        // this screen.
        super.showActionBar(actionBarOptions);
        return true;
    }

    /**
     * Runs after onCreateView, so the views it wires already exist. It configures Google sign-in
     * to request email, profile and id. Any exception is printed, which can leave the later steps,
     * such as hiding the loading state, undone.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);

            facebookButton.setOnClickListener(this);
            googleButton.setOnClickListener(this);
            twitterButton.setOnClickListener(this);
            loginButton.setOnClickListener(this);
            forgotPasswordView.setOnClickListener(this);
            registerView.setOnClickListener(this);


            // [START configure_signin]
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .requestId()
                    .build();
            // [END configure_signin]

            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            // [START build_client]
            if (googleApiClient == null) {
                // enableAutoManage ties the client to the activity lifecycle. The null check means
                // a repeated onActivityCreated reuses this client instead of building another.
                googleApiClient = new GoogleApiClient.Builder(getActivity())
                        .enableAutoManage(getActivity() /* FragmentActivity */, this /* OnConnectionFailedListener */)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
                // [END build_client]
            }

            // Turns off the loading state, shows the form and calls the base class's setPlayer, so
            // the screen becomes usable only after the listeners are in place.
            loadingView.setLoading(false);
            showContentView();
            setPlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every result goes to the Facebook callback manager first, which acts only on its own codes.
     * Code 138 is then decoded as a Google sign-in result. A null callbackManager throws here, and
     * the exception is only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            if (requestCode == callbackRequestCodeOffset) {
                // handled by the Facebook callback manager
            } else if (requestCode == 138) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleGoogleSignInResult(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches by view id. Only the login button validates input. The forgot-password and
     * register entries add a fragment on top of the container and push it on the back stack, so
     * pressing back returns to this screen.
     */
    @Override
    public void onClick(View v) {
        try {

            switch (v.getId()) {
                case R.id.btnLogin:
                    // The check is untrimmed, so a field holding only spaces passes and is sent.
                    if (usernameField.getText().toString().toString().isEmpty() || passwordField.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), getString(R.string.enter_username_password), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // Type 0 reuses the social parameters: the username goes in as mail
                            // and the password as socialId.
                            login(0, "", usernameField.getText().toString(), passwordField.getText().toString(), "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.forgotPassword:
                    if (getActivity() instanceof InitialActivity) {
                        InitialActivity initialActivity = (InitialActivity) getActivity();
                        initialActivity.setToolbarTitle(getString(R.string.forgotPasswordTitle));
                    }
                    FragmentTransaction fragmentTransaction3 = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction3.add(R.id.container, ForgotPasswordFragment.newInstance(), getString(R.string.TAG_FORGOT_PASSWORD));
                    fragmentTransaction3.addToBackStack(getString(R.string.TAG_FORGOT_PASSWORD));
                    fragmentTransaction3.commit();
                    break;
                case R.id.register:
                    // Gets the InitialActivity host but makes no call on it, so registering leaves
                    // the toolbar title as it is.
                    if (getActivity() instanceof InitialActivity) {
                        InitialActivity initialActivity = (InitialActivity) getActivity();
                    }
                    FragmentTransaction fragmentTransaction2 = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction2.add(R.id.container, RegisterFragment.newInstance(), getString(R.string.TAG_REGISTER));
                    fragmentTransaction2.addToBackStack(getString(R.string.TAG_REGISTER));
                    fragmentTransaction2.commit();
                    break;
                case R.id.btn_facebook:
                    loginWithFacebook();
                    break;
                case R.id.btn_google_lus:
                    startGoogleSignIn();
                    break;
                case R.id.btn_twitter:
                    loginWithTwitter();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers the Facebook callback early, so it is in place before any activity result can be
     * delivered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setupFacebookCallback();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps the layout in the base class's loading view and caches the widgets. For a non-English
     * locale the username and password fields align right.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = withLoadingView(inflater, R.layout.fragment_login, R.color.dark_background);

        facebookButton = (ImageButton) contentView.findViewById(R.id.btn_facebook);
        googleButton = (ImageButton) contentView.findViewById(R.id.btn_google_lus);
        twitterButton = (ImageButton) contentView.findViewById(R.id.btn_twitter);

        dividerTop = contentView.findViewById(R.id.view1);
        dividerBottom = contentView.findViewById(R.id.view2);

        usernameField = (EditText) contentView.findViewById(R.id.username);
        passwordField = (EditText) contentView.findViewById(R.id.password);
        loginButton = (Button) contentView.findViewById(R.id.btnLogin);

        forgotPasswordView = (TextView) contentView.findViewById(R.id.forgotPassword);
        registerView = (TextView) contentView.findViewById(R.id.register);

        if (AppUtils.isNonEnglishLocale()) {
            usernameField.setGravity(Gravity.RIGHT);
            passwordField.setGravity(Gravity.RIGHT);
        } else {
            usernameField.setGravity(Gravity.LEFT);
            passwordField.setGravity(Gravity.LEFT);
        }

        // Fetches or requests location when the view is created, so the coordinates are ready
        // before the first login request.
        updateLocation();

        return contentView;
    }

    /**
     * Cancels the current request, with true allowing a running request to be interrupted, so no
     * handler fires after the fragment is gone. It also releases the Google client if it is still
     * connected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (httpClient != null) {
                httpClient.cancelAllRequests(true);
            }
            if (googleApiClient != null && googleApiClient.isConnected()) {
                googleApiClient.stopAutoManage(getActivity());
                googleApiClient.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The connection check keeps this teardown from running twice when onStop has already
        // disconnected the client.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
    }

    /**
     * When the base class reports that the loading view was hidden, the request in flight is
     * cancelled.
     */
    @Override
    public void onLoadingViewHide() {
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one sent from updateLocation. Only a grant retries the
        // lookup, and a denial keeps the coordinates at their current values.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateLocation();
        }
    }

    /**
     * Reconnects the Google client every time the fragment starts, since onStop disconnects it.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();


            if (googleApiClient != null) {
                googleApiClient.connect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            // Stops auto-management before disconnecting, so the client is released on each stop
            // and connected again by onStart.
            if (googleApiClient != null && googleApiClient.isConnected()) {
                googleApiClient.stopAutoManage(getActivity());
                googleApiClient.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On the operator that TelephonyUtils matches, hides the password form, its links and the "or"
     * label, leaving only the social sign-in buttons.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (TelephonyUtils.isSpecificOperator(getActivity())) {
            dividerTop.setVisibility(View.INVISIBLE);
            dividerBottom.setVisibility(View.INVISIBLE);
            registerView.setVisibility(View.GONE);
            forgotPasswordView.setVisibility(View.GONE);
            usernameField.setVisibility(View.GONE);
            passwordField.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            // getView is not null here because this runs after onCreateView has returned the view.
            getView().findViewById(R.id.or_tv).setVisibility(View.GONE);
        }
    }

}
