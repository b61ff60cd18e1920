/*
 * Collects an email verification code, submits it with the email passed in through the arguments,
 * and logs in with the stored email and password when verification succeeds. newInstance packs
 * both values into the arguments, onActivityCreated copies them into fields, and onClick checks
 * the code before calling requestEmailVerification, whose success callback calls login. login
 * saves the returned profile and user id and registers the push device under InitialActivity. It
 * then leaves the screen in a way chosen by the type of the host activity. Both requests share the
 * httpClient field, which is cancelled when the fragment is destroyed or its loading view is
 * hidden.
 */
package fm.nassifzeytoun.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.gson.reflect.TypeToken;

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
import fm.nassifzeytoun.ui.InitialActivity;
import fm.nassifzeytoun.ui.LoginActivity;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import com.lib.apps2you.push_notification.PushManager;

import java.lang.reflect.Type;

import org.json.JSONException;

public class VerifyEmailFragment extends BaseFragment implements View.OnClickListener {

    private Button verifyButton;
    private EditText codeInput;
    /**
     * Replaced by a new client for each request, so only the most recent one is cancelled in
     * onDestroy and onLoadingViewHide.
     */
    private MyHttpClient httpClient;
    /**
     * Filled from the arguments in onActivityCreated. A null email makes onClick send nothing.
     */
    private String email, password;

    /**
     * Sends loginV2 with 0 and four empty strings besides the credentials, expecting a Profile
     * payload. The loading indicator is shown in onStart and dismissed in onFinish whatever the
     * outcome.
     */
    private void login(final String username, String password) throws JSONException {

        AppUtils.hideKeyboard(getActivity());
        httpClient = new MyHttpClient();
        RequestDataProvider provider = new RequestDataProvider(getActivity());
        final RequestModel requestModel = provider.loginV2(0, username, password,
                "", "", "", "");

        String url = getString(R.string.api_base_url) + getString(R.string.api_login);
        Type type = new TypeToken<ServerResponse<Profile>>() {
        }.getType();
        // 25000 ms is a 25 second timeout for this login request.
        httpClient.setTimeout(25000);
        httpClient.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(),
                "application/json", new ServerResponseHandler<Profile>(type) {
                    @Override
                    public void onServerSuccess(Profile model, String message) {
                        // A success reply without a profile is treated as a failure and only
                        // toasts the server message.
                        if (model != null) {
                            ApplicationContext.getInstance().saveUserProfile(model);
                            UserInfo.SetUserID(((getActivity())), model.getSubscriberGuid());
                            // The SOCIAL_LOGIN entry is reset to empty after every successful
                            // login from this screen.
                            SecurePreferences.getInstance(getActivity()).put("SOCIAL_LOGIN", "");
                            try {
                                // Push registration sits in a try so that its failures are only
                                // printed. The finally block still navigates away, so a failed
                                // registration never keeps the user on this screen.
                                String subscriberId = PushManager.getInstance().getSubscriberId();

                                if (getActivity() instanceof InitialActivity) {

                                    ((InitialActivity) getActivity()).registerPushDevice(subscriberId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // What happens next depends on the host. MainActivity goes through
                                // navigateAfterLogin, InitialActivity starts MainActivity and
                                // finishes itself, and LoginActivity just finishes. Any other host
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
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onServerFailure(String message) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDataError(String message) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onConnectivityError(String message) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onEmailNotVerified(String message) {
                        // Defers entirely to the base handler's behaviour for an unverified email.
                        super.onEmailNotVerified(message);

                    }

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
                });
    }

    /**
     * Both values travel in the arguments bundle, which is what lets onActivityCreated read them
     * back.
     */
    public static VerifyEmailFragment newInstance(String email, String password) {
        VerifyEmailFragment fragment = new VerifyEmailFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putString("password", password);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * From login this is reached only for a MainActivity host, where it resets the main menu and
     * shows the home fragment. The other branches serve callers with other hosts.
     */
    private void navigateAfterLogin() {

        if (getActivity() instanceof InitialActivity) {
            // if first screen is initial
            // then no MainActivity is created, so we should navigate to MainActivity
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();

        } else if (getActivity() instanceof MainActivity) {

            ((MainActivity) getActivity()).resetMainMenu();
            ((MainActivity) getActivity()).showHomeFragment();

        } else {
            getActivity().finish();
        }

    }

    /**
     * Email verification request
     */
    public void requestEmailVerification(final String username, String code) throws JSONException {

        // Posts the username and code built by RequestDataProvider.verifyEmail and expects a
        // Boolean payload. The success branch does not read that Boolean: it toasts the message
        // and logs in with the email and password fields.
        httpClient = new MyHttpClient();

        RequestDataProvider provider = new RequestDataProvider(getActivity());
        final RequestModel model = provider.verifyEmail(username, code);
        Type type = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();

        httpClient.post(getActivity(), model.getUrl(), model.getEntity(), "application/json",
                new ServerResponseHandler<Boolean>(type) {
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

                    @Override
                    public void onServerFailure(String message) {
                        // Skips the toast when the fragment is detached or the server sent no
                        // message.
                        if (getActivity() != null)
                            if (message != null)
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDataError(String message) {
                        if (getActivity() != null)
                            if (message != null)
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                    // Connectivity errors are shown as a toast. Loading is still dismissed in
                    // onFinish.
                    @Override
                    public void onConnectivityError(String message) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onServerSuccess(Boolean model, String message) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                        try {
                            // The fields are used rather than the method's arguments, because the
                            // password is never passed into requestEmailVerification.
                            login(VerifyEmailFragment.this.email, VerifyEmailFragment.this.password);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading state is switched off and the content shown right away, since this screen
        // has nothing to load before input.
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
        // Requires arguments set by newInstance; without them getArguments returns null and these
        // reads throw.
        email = getArguments().getString("email");
        password = getArguments().getString("password");

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnVerify:
                // The code is trimmed before checking, so input made only of spaces counts as
                // empty and shows the enter_validation_code toast.
                if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    Toast.makeText(getActivity(), getString(R.string.enter_validation_code), Toast.LENGTH_SHORT).show();
                } else if (email != null) {
                    try {
                        AppUtils.hideKeyboard(getActivity());
                        requestEmailVerification(email, codeInput.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // The verification layout is wrapped in the base loading container so that showLoading and
        // dismissLoading can cover it during requests.
        View v = withLoadingView(inflater, R.layout.fragment_verify_email,
                R.color.dark_background);
        verifyButton = (Button) v.findViewById(R.id.btnVerify);
        codeInput = (EditText) v.findViewById(R.id.validationCode);
        verifyButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with true may interrupt a request still running, so none of its callbacks
        // touch a destroyed fragment.
        if (httpClient != null)
            httpClient.cancelAllRequests(true);
    }

    @Override
    public void onLoadingViewHide() {
        // Hiding the loading view aborts the request that is still pending, so its callbacks no
        // longer run.
        if (httpClient != null)
            httpClient.cancelAllRequests(true);
    }

    @Override
    public String setActionBarTitle(ActionBarOptions options) {
        super.setActionBarTitle(options);
        return getString(R.string.TAG_VERIFY_EMAIL);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

}
