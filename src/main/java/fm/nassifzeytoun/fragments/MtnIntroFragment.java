/*
 * Runs a variant of the intro screen whose skip-login request starts by itself in onViewCreated.
 * Its success callback asks for a permission through PermissionRequest2, at once if the fragment
 * is resumed, or else on the next onResume through permissionPending. A grant leads to
 * requestAvailableOptions, which stores the reply in DOBHelper and opens MainActivity unless it
 * reports a subscription. Skip and register go straight to MainActivity, register adding a boolean
 * extra, while login and the social buttons behave as on the plain intro screen.
 */
package fm.nassifzeytoun.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.DOB.DOBHelper;
import fm.nassifzeytoun.datalayer.Models.DOB.DOBAvailableOptions;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.DOBRequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.PermissionRequest2;

import java.lang.reflect.Type;

import org.json.JSONException;

public class MtnIntroFragment extends BaseFragment implements View.OnClickListener {

    private TextView skipButton;
    private TextView registerButton;
    private TextView loginButton;

    private RelativeLayout rootLayout;
    /**
     * Width of artistImage in pixels, zero until the global layout listener reads it.
     */
    private int layoutWidth;
    /**
     * Height of backgroundImage in pixels, used as the social row's bottom margin.
     */
    private int backgroundHeight;
    private ImageView artistImage;
    private LinearLayout socialButtonsLayout;
    private ImageView backgroundImage;

    private ImageButton facebookButton;
    private ImageButton twitterButton;
    private ImageButton instagramButton;
    private ImageButton youtubeButton;
    private ImageButton snapchatButton;

    /**
     * Keeps the callback passed in requestPhoneStatePermission and is fed every permission result
     * this fragment receives.
     */
    private PermissionRequest2 permissionHelper;
    /**
     * Set when the skip-login reply arrives while the fragment is not resumed; onResume clears it
     * and makes the deferred request, so it runs at most once per reply.
     */
    private boolean permissionPending;


    /**
     * Replaced by requestSkipLogin and again by requestAvailableOptions, so once the second
     * request starts, onLoadingViewHide only reaches that one.
     */
    private MyHttpClient httpClient;

    public MtnIntroFragment() {
        // Required empty public constructor
    }

    public static MtnIntroFragment newInstance() {
        return new MtnIntroFragment();
    }

    /**
     * Same placement as on the plain intro: leftMargin is the artistImage width minus
     * AppUtils.dpToPx(35), so a 360 px image with a 70 px inset gives 290, and bottomMargin lifts
     * the row by the background height above the parent's bottom.
     */
    public void layoutSocialButtons() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = layoutWidth - AppUtils.dpToPx(35);
        params.bottomMargin = backgroundHeight;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        socialButtonsLayout.setLayoutParams(params);
    }

    /**
     * Calls the base implementation but answers false whatever it returned; showActionBar does the
     * same.
     */
    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return false;
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here with request code 1. onViewCreated has already started the skip-login
        // request, but the helper is only used in that request's asynchronous success callback.
        permissionHelper = PermissionRequest2.newInstance(1);
        // The content is shown without waiting for the skip-login reply that may already be in
        // flight.
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
    }

    /**
     * Dispatch by view id inside a try, so a failed startActivity or a detached fragment prints a
     * stack trace instead of crashing. Here skip does not call requestSkipLogin; that request is
     * sent from onViewCreated.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.skip:
                    // Finishing the host after starting MainActivity means Back from MainActivity
                    // does not return here.
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                    break;
                case R.id.register:
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    // The boolean extra is set only on this path; skip starts MainActivity without
                    // it.
                    intent.putExtra("zebbowawa", true);
                    startActivity(intent);
                    getActivity().finish();
                    break;
                case R.id.login:
                    // Replaces the container with LoginFragment and puts it on the back stack
                    // under its tag, so Back returns to this screen.
                    FragmentTransaction transaction2 = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction2.replace(R.id.container, LoginFragment.newInstance(), getString(R.string.TAG_LOGIN));
                    transaction2.addToBackStack(getString(R.string.TAG_LOGIN));
                    transaction2.commit();
                    break;
                case R.id.facebook:
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/Example.Artist"));
                    // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task rather than on top
                    // of this one.
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                    break;
                case R.id.twitter:
                    AppUtils.openTwitterProfile(getActivity(), "exampleartist");
                    break;
                case R.id.instagram:
                    // Passes AppUtils the app-style profile link first and the plain web link
                    // second, along with the package manager.
                    AppUtils.openLinkWithFallback(getActivity(), getActivity().getPackageManager(), "http://instagram.com/_u/exampleartist/", "https://instagram.com/exampleartist/");

                    break;
                case R.id.snapchat:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.snapchat.com/add/ExampleArtist")));
                    break;
                case R.id.youtube:
                    startActivity(AppUtils.getYoutubeIntent(getActivity()));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_mtn_intro through the base class's loading wrapper with a dark
        // background colour.
        View view = withLoadingView(inflater, R.layout.fragment_mtn_intro, R.color.dark_background);
        skipButton = (TextView) view.findViewById(R.id.skip);
        registerButton = (TextView) view.findViewById(R.id.register);
        loginButton = (TextView) view.findViewById(R.id.login);
        artistImage = (ImageView) view.findViewById(R.id.image_nassif_n);
        rootLayout = (RelativeLayout) view.findViewById(R.id.root);
        socialButtonsLayout = (LinearLayout) view.findViewById(R.id.social_buttons_layout);
        backgroundImage = (ImageView) view.findViewById(R.id.img_background);
        facebookButton = (ImageButton) view.findViewById(R.id.facebook);
        twitterButton = (ImageButton) view.findViewById(R.id.twitter);
        instagramButton = (ImageButton) view.findViewById(R.id.instagram);
        youtubeButton = (ImageButton) view.findViewById(R.id.youtube);
        snapchatButton = (ImageButton) view.findViewById(R.id.snapchat);

        // Sizes are read here because they are zero until the first layout pass completes.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutWidth = artistImage.getWidth();
                backgroundHeight = backgroundImage.getHeight();
                layoutSocialButtons();
                // Removing the listener keeps this to one run; the new layout params would
                // otherwise trigger it again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        snapchatButton.setOnClickListener(this);

        skipButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Unlike the plain intro, register stays visible whatever the operator check would say;
        // only the location check follows.
        checkLocationPermission();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Cancels requests on whichever client the field holds at that moment; nothing happens if none
     * was created.
     */
    @Override
    public void onLoadingViewHide() {
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
    }

    /**
     * Discards the base result and returns an empty string as the title.
     */
    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return "";
    }

    /**
     * Queries the GPS provider when fine location is granted; otherwise asks through
     * requestPermission with request code 1.
     */
    private void checkLocationPermission() {
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, getActivity())) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 1, getActivity());
        }
    }

    /**
     * True only when checkSelfPermission reports PERMISSION_GRANTED for the given context.
     */
    public static boolean hasPermission(String perm, Context context) {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, perm));
    }

    public void requestPermission(String permission, final int requestCode, Activity activity) {
        // After an earlier refusal the rationale check is true and only a toast is shown;
        // otherwise the system dialog is requested through the activity with requestCode.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Toast.makeText(getActivity(), "GPS permission allows us to access location data. Please allow in App Settings for additional functionality.",
                    Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * Posts the skip-login request built by RequestDataProvider.skipLogin. Failures are toasted
     * and end the automatic flow, leaving the user on this screen with its buttons.
     */
    private void requestSkipLogin() throws JSONException {
        httpClient = new MyHttpClient();
        RequestDataProvider requestDataProvider = new RequestDataProvider(getActivity());
        RequestModel requestModel = requestDataProvider.skipLogin();
        String requestUrl = getString(R.string.api_base_url) + getString(R.string.api_login);

        // The anonymous TypeToken subclass keeps ServerResponse<Profile> past erasure so the reply
        // can be parsed into a Profile.
        Type listType = new TypeToken<ServerResponse<Profile>>() {
        }.getType();
        ServerResponseHandler serverResponseHandler = new ServerResponseHandler<Profile>(listType) {

            // onStart and onFinish show and then dismiss the loading view around this request.
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }

            // Each error callback toasts its message only if the fragment is attached and a
            // message was given.
            @Override
            public void onDataError(String errorString) {
                //handle error here
                if (getActivity() != null && errorString != null)
                    Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServerFailure(String errorString) {
                //handle error here
                if (getActivity() != null && errorString != null)
                    Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectivityError(String errorString) {
                //handle error here
                if (getActivity() != null && errorString != null)
                    Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
            }

            // Adds nothing to the base handling of an unverified email.
            @Override
            public void onEmailNotVerified(String errorString) {
                super.onEmailNotVerified(errorString);

            }

            // Unlike the plain intro, success does not leave the screen; it starts the permission
            // step, and only requestAvailableOptions may later open MainActivity.
            @Override
            public void onServerSuccess(Profile response, String successString) {
                // While the location prompt covers this screen, the helper waits for onResume.
                if (isResumed())
                    requestPhoneStatePermission();
                else
                    permissionPending = true;
            }
        };


        // requestAvailableOptions does not call setTimeout, so only this request gets the explicit
        // 25000.
        httpClient.setTimeout(25000);
        httpClient.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", serverResponseHandler);
    }

    /**
     * Passes permissionHelper a callback that receives whether the permission was granted: a grant
     * sends the available-options request, a refusal shows a long toast and the user stays here.
     * Requires permissionHelper to be set.
     */
    private void requestPhoneStatePermission() {
        permissionHelper.requestPermission(this, isSuccessful -> {
            if (isSuccessful) {
                // A JSONException while building the options request is printed and no request is
                // sent.
                try {
                    requestAvailableOptions();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getContext(), R.string.permission_read_phone_state, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissionPending) {
            permissionPending = false;
            requestPhoneStatePermission();
        }
    }

    /**
     * Fetches DOBAvailableOptions through DOBRequestDataProvider and decides whether to leave the
     * intro. It replaces httpClient, so onLoadingViewHide now cancels this request, and it posts
     * without calling setTimeout.
     */
    public void requestAvailableOptions() throws JSONException {
        httpClient = new MyHttpClient();
        DOBRequestDataProvider dataProvider = new DOBRequestDataProvider(getActivity());
        RequestModel requestModel = dataProvider.getGetAvailableOptions();
        // Captures ServerResponse<DOBAvailableOptions> for parsing, as requestSkipLogin does for
        // Profile.
        Type listType = new TypeToken<ServerResponse<DOBAvailableOptions>>(){}.getType();
        ServerResponseHandler serverResponseHandler = new ServerResponseHandler<DOBAvailableOptions>(listType) {
            // On any failure the user stays here and the error is shown as a toast.
            @Override
            public void onDataError(String errorString) {
                if (getActivity() != null && errorString != null)
                    Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServerFailure(String errorString) {
                if (getActivity() != null && errorString != null)
                    Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectivityError(String errorString) {
                if (getActivity() != null && errorString != null)
                    Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServerSuccess(DOBAvailableOptions response, String successString) {
                // A null reply is ignored. Otherwise the options are stored through
                // DOBHelper.getInstance before any navigation, and MainActivity opens only when
                // getHasSubscribe is false; when it is true nothing further happens here and the
                // user stays on the intro.
                if (response != null) {
                    try {
                        DOBHelper.getInstance(getActivity()).setAvailableOptions(response);
                        if (!response.getHasSubscribe()) {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    } catch (Exception e) {
                        // Any exception while storing the options or navigating is printed rather
                        // than propagated.
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void onStart() {
                // Only the base onStart runs here, wrapped so an exception from it is printed.
                try {
                    super.onStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Dismisses the loading view when the request ends; the try keeps an exception
                // from the base call or the dismissal from propagating.
                try {
                    super.onFinish();
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Sends the JSON entity to requestModel.getUrl(); the handler above decides what happens
        // next.
        httpClient.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", serverResponseHandler);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The skip-login request starts as soon as the view exists; a JSONException from building
        // it is printed and no request is sent.
        super.onViewCreated(view, savedInstanceState);
        try {
            requestSkipLogin();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the helper, which runs the callback registered in
        // requestPhoneStatePermission.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, getActivity());

    }
}
