/*
 * Lets a user set a new password using a verification code for an email passed in through
 * newInstance. The email is read from the arguments in onActivityCreated, so the reset button
 * sends nothing until it is set. The click handler checks that all three fields are non-blank and
 * that the trimmed passwords match, then sendResetPasswordRequest posts a JSON body built by
 * RequestDataProvider.resetPassword. Success shows a non-cancellable dialog whose button removes
 * this fragment and pops the back stack; errors show toasts. The shared httpClient is cancelled
 * when the loading view hides or the fragment is destroyed.
 */
package fm.nassifzeytoun.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.ui.InitialActivity;
import fm.nassifzeytoun.utilities.AppUtils;

import java.lang.reflect.Type;

import org.json.JSONException;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener {

    private Button resetPasswordButton;
    private EditText newPasswordInput, retypePasswordInput, verificationCodeInput;
    private String email;
    private MyHttpClient httpClient;

    /**
     * The dialog cannot be dismissed by back or outside touch, so leaving the screen after success
     * always goes through Continue, which removes this fragment and pops the back stack.
     */
    private void showResultDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(ResetPasswordFragment.this);
                ft.commit();
                fm.popBackStack();
            }
        });
        builder.show();
    }

    /**
     * The email travels in the arguments bundle so it survives fragment recreation; it is read
     * back in onActivityCreated.
     */
    public static ResetPasswordFragment newInstance(String email) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = withLoadingView(inflater, R.layout.fragment_reset_password, R.color.dark_background);
        resetPasswordButton = (Button) v.findViewById(R.id.btnResetPassword);
        newPasswordInput = (EditText) v.findViewById(R.id.newPassword);
        retypePasswordInput = (EditText) v.findViewById(R.id.retypePassword);
        verificationCodeInput = (EditText) v.findViewById(R.id.verificationCode);
        resetPasswordButton.setOnClickListener(this);
        // Right-aligns input text for non-English locales and left-aligns it otherwise.
        if (AppUtils.isNonEnglishLocale()) {
            retypePasswordInput.setGravity(Gravity.RIGHT);
            newPasswordInput.setGravity(Gravity.RIGHT);
            verificationCodeInput.setGravity(Gravity.RIGHT);
        } else {
            retypePasswordInput.setGravity(Gravity.LEFT);
            newPasswordInput.setGravity(Gravity.LEFT);
            verificationCodeInput.setGravity(Gravity.LEFT);
        }
        return v;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.reset_password);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
        // Read here rather than in onCreateView, so email stays null until the activity is created
        // and the click handler skips the request until then.
        email = getArguments().getString("email");
        // Only InitialActivity hosts get their toolbar title set; other activities rely on
        // setActionBarTitle.
        if (getActivity() instanceof InitialActivity) {
            ((InitialActivity) getActivity()).setToolbarTitle(getString(R.string.reset_password));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnResetPassword: {

                // Every field is trimmed before the checks. Whitespace-only input counts as empty,
                // and " abc" matches "abc".
                if (TextUtils.isEmpty(verificationCodeInput.getText().toString().trim()) || TextUtils.isEmpty(newPasswordInput.getText().toString().trim()) || TextUtils.isEmpty(retypePasswordInput.getText().toString().trim())) {
                    Toast.makeText(getActivity(), getString(R.string.Field_required), Toast.LENGTH_SHORT).show();
                } else if (!newPasswordInput.getText().toString().trim().equals(retypePasswordInput.getText().toString().trim())) {
                    Toast.makeText(getActivity(), getString(R.string.error_password), Toast.LENGTH_SHORT).show();
                } else {
                    // With no email argument the click does nothing visible.
                    if (email != null) {
                        try {
                            // The trimmed password and code are sent, matching what was compared.
                            sendResetPasswordRequest(email, newPasswordInput.getText().toString().trim(), verificationCodeInput.getText().toString().trim());
                        } catch (JSONException e) {
                            // A JSONException while building the body is only logged; no request
                            // is sent and no message is shown.
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onLoadingViewHide() {
        // Hiding the loading view cancels the pending reset request.
        if (httpClient != null)
            httpClient.cancelAllRequests(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (httpClient != null)
            httpClient.cancelAllRequests(true);
    }

    /**
     * Replaces httpClient on each call, then posts the model's URL and JSON entity with an
     * explicit application/json content type. The reply is parsed as ServerResponse<Boolean>; only
     * the server message is used and the Boolean payload is ignored.
     */
    public void sendResetPasswordRequest(String emailString, String password, String code) throws JSONException {
        httpClient = new MyHttpClient();
        RequestDataProvider requestModel = new RequestDataProvider(getActivity());
        RequestModel model = requestModel.resetPassword(emailString, password, code);

        // The anonymous TypeToken subclass keeps the generic type for the Boolean payload.
        Type type = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();
        httpClient.post(getActivity(), model.getUrl(), model.getEntity(), "application/json", new ServerResponseHandler<Boolean>(type) {
            @Override
            public void onServerSuccess(Boolean responseData, String responseMessage) {
                showResultDialog(responseMessage);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Loading covers the form from start until onFinish, which runs after any outcome.
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }

            @Override
            public void onDataError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServerFailure(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectivityError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
