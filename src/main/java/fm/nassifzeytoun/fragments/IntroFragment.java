/*
 * Runs the intro screen: an artist image over a background, a row of social-profile buttons, and
 * skip, register and login actions, all handled by one onClick. onCreateView finds the views,
 * wires every button to this fragment, checks fine location permission and hides register when
 * TelephonyUtils.isSpecificOperator is true. A one-shot global layout listener then places the
 * social row from the measured image sizes. Register and login put their fragments on the back
 * stack, while skip posts a skip-login request whose handler drives the loading view and, on
 * success, opens MainActivity and finishes this activity.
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
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.ui.InitialActivity;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.TelephonyUtils;

import java.lang.reflect.Type;

import org.json.JSONException;

public class IntroFragment extends BaseFragment implements View.OnClickListener {

    private TextView skipButton;
    private TextView registerButton;
    private TextView loginButton;

    private RelativeLayout rootLayout;
    /**
     * Width of artistImage in pixels, read in the global layout listener; it stays zero until the
     * first layout pass, which is why layoutSocialButtons only runs from that listener.
     */
    private int layoutWidth;
    /**
     * Height of backgroundImage in pixels, read together with layoutWidth and used as the social
     * row's bottom margin.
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
     * Null until the first skip click; each requestSkipLogin call replaces it with a fresh client,
     * so onLoadingViewHide only cancels requests of the latest one.
     */
    private MyHttpClient httpClient;

    public IntroFragment() {
        // Required empty public constructor
    }

    /**
     * Needs no arguments, so nothing is put in a Bundle and a fragment rebuilt by the system
     * through the empty constructor is equivalent.
     */
    public static IntroFragment newInstance() {
        return new IntroFragment();
    }

    /**
     * Places the social row relative to the measured images and must run after layoutWidth and
     * backgroundHeight are set. For example, with artistImage 400 px wide, AppUtils.dpToPx(35)
     * returning 70 and a 300 px background, the row starts 330 px from the left and sits 300 px
     * above the parent's bottom edge, since ALIGN_PARENT_BOTTOM makes the bottom margin count from
     * there.
     */
    public void layoutSocialButtons() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = layoutWidth - AppUtils.dpToPx(35);
        params.bottomMargin = backgroundHeight;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        socialButtonsLayout.setLayoutParams(params);
    }

    /**
     * Calls the base implementation but answers false whatever it returned; showActionBar below
     * does the same.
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
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
    }

    /**
     * One handler for all eight buttons, chosen by view id. The whole switch sits in a try, so a
     * failure, such as the JSONException requestSkipLogin can throw or startActivity finding no
     * app for a view intent, is printed instead of crashing; an unknown id does nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.skip:
                    requestSkipLogin();
                    break;
                case R.id.register:
                    Activity activity = getActivity();
                    if (activity instanceof InitialActivity) {
                        InitialActivity initialActivity = (InitialActivity) activity;
                    }
                    // Replaces whatever is in R.id.container with a new RegisterFragment and
                    // records the step on the back stack under the same tag, so Back returns to
                    // this screen; login below follows the same pattern.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, RegisterFragment.newInstance(), getString(R.string.TAG_REGISTER));
                    transaction.addToBackStack(getString(R.string.TAG_REGISTER));
                    transaction.commit();
                    break;
                case R.id.login:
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
        // Inflates fragment_intro through the base class's loading wrapper with a dark background
        // colour.
        View view = withLoadingView(inflater, R.layout.fragment_intro, R.color.dark_background);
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

        // View sizes are zero until the first layout pass, so they are read here, once the tree
        // has been measured and laid out.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutWidth = artistImage.getWidth();
                backgroundHeight = backgroundImage.getHeight();
                layoutSocialButtons();
                // Removing the listener makes this run once; layoutSocialButtons sets new layout
                // params, which triggers another layout pass and would otherwise call this again.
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

        // Checks fine location every time the view is created; see requestPermission for when only
        // a toast appears instead of the system dialog.
        checkLocationPermission();

        // When the operator check is true, register is set to GONE, which also frees its space,
        // leaving skip and login.
        if (TelephonyUtils.isSpecificOperator(getActivity()))
            registerButton.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Cancels whatever the latest skip-login client still has in flight, and does nothing before
     * the first request.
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
     * Queries the GPS provider when fine location is already granted; otherwise delegates to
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
     * Static, so it needs no fragment instance; true only when checkSelfPermission reports
     * PERMISSION_GRANTED for the given context.
     */
    public static boolean hasPermission(String perm, Context context) {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, perm));
    }

    public void requestPermission(String permission, final int requestCode, Activity activity) {
        // shouldShowRequestPermissionRationale is true after the user has declined once without
        // choosing not to be asked again; then only a toast is shown and no dialog appears on this
        // call. Otherwise the system dialog is requested and its result goes to the activity's
        // onRequestPermissionsResult with requestCode.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Toast.makeText(getActivity(), "GPS permission allows us to access location data. Please allow in App Settings for additional functionality.",
                    Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * Posts the skip-login request built by RequestDataProvider.skipLogin. Its callbacks run
     * asynchronously, possibly after the fragment has been detached, which is why each one that
     * touches the UI checks getActivity first.
     */
    private void requestSkipLogin() throws JSONException {
        httpClient = new MyHttpClient();
        RequestDataProvider requestDataProvider = new RequestDataProvider(getActivity());
        RequestModel requestModel = requestDataProvider.skipLogin();
        String requestUrl = getString(R.string.api_base_url) + getString(R.string.api_login);

        // The anonymous TypeToken subclass keeps the generic type ServerResponse<Profile>, which
        // erasure would otherwise drop, so the handler can parse the reply into a Profile.
        Type listType = new TypeToken<ServerResponse<Profile>>() {
        }.getType();
        ServerResponseHandler serverResponseHandler = new ServerResponseHandler<Profile>(listType) {

            // onStart and onFinish bracket the request, showing the loading view when it begins
            // and dismissing it when it ends.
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

            // The three error callbacks behave alike: toast the message if the fragment is still
            // attached and a message was given, otherwise stay silent; either way the user remains
            // on the intro screen.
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

            // Returns early if the fragment was detached while the request ran; otherwise opens
            // MainActivity and finishes the host activity, so Back from MainActivity does not lead
            // to the intro.
            @Override
            public void onServerSuccess(Profile response, String successString) {
                Activity activity = getActivity();
                if (activity == null)
                    return;
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
                activity.finish();
            }
        };


        // Set before post so it applies to this request.
        httpClient.setTimeout(25000);
        // Sends the JSON entity to requestModel.getUrl(); the handler above receives the outcome.
        httpClient.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", serverResponseHandler);
    }
}
