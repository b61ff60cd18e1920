/*
 * Collects an email address, posts a forgot-password request and, when the server answers with
 * success, moves the user to the reset-password screen. onClick rejects an empty field, hides the
 * keyboard and calls requestPasswordReset, whose handler shows the loading view while the request
 * runs and toasts any error. On success, the server's message appears in a dialog whose Continue
 * button swaps this fragment for ResetPasswordFragment and passes it the trimmed email. The latest
 * client's requests are cancelled both in onDestroy and when the loading view hides.
 */
package fm.nassifzeytoun.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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
import fm.nassifzeytoun.utilities.AppUtils;

import java.lang.reflect.Type;

import org.json.JSONException;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {
    private Button resetButton;
    private EditText emailField;
    private MyHttpClient httpClient;

    public static ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        return fragment;
    }

    /**
     * The dialog cannot be cancelled, so Continue is the only way out of it and always leads to
     * the reset screen.
     */
    private void showSuccessDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(this.getString(R.string.Continue), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager fm = ForgotPasswordFragment.this.getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // Removes this fragment, pops the back-stack entry above it and then adds the
                // reset screen under its own back-stack tag, so Back from there skips this form.
                transaction.remove(ForgotPasswordFragment.this);
                transaction.commit();
                fm.popBackStack();
                transaction = fm.beginTransaction();
                // The email is read from the field when Continue is pressed and has its leading
                // and trailing whitespace trimmed.
                transaction.add(R.id.container, ResetPasswordFragment.newInstance(ForgotPasswordFragment.this.emailField.getText().toString().trim()));
                transaction.addToBackStack(ForgotPasswordFragment.this.getString(R.string.TAG_CHANGE_PASSWORD));
                transaction.commit();
            }
        });
        builder.show();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.loadingView.setLoading(false);
        this.showContentView();
        this.setPlayer();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btnReset) {
            // Only an empty string is rejected; the request below sends the raw text, while the
            // reset screen later receives the trimmed text.
            if (TextUtils.isEmpty(this.emailField.getText().toString())) {
                Toast.makeText(this.getActivity(), this.getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    AppUtils.hideKeyboard(this.getActivity());
                    this.requestPasswordReset(this.emailField.getText().toString());
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = this.withLoadingView(inflater, R.layout.fragment_forgot_password, R.color.dark_background);
        this.resetButton = (Button) view.findViewById(R.id.btnReset);
        this.emailField = (EditText) view.findViewById(R.id.email);
        this.resetButton.setOnClickListener(this);
        return view;
    }

    /**
     * Cancels pending requests so no handler callback runs after the fragment is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.httpClient != null) {
            this.httpClient.cancelAllRequests(true);
        }

    }

    public void onLoadingViewHide() {
        if (this.httpClient != null) {
            this.httpClient.cancelAllRequests(true);
        }

    }

    public boolean showActionBar(ActionBarOptions options) {
        super.showActionBar(options);
        return true;
    }

    public boolean enableActionBarHome(ActionBarOptions options) {
        super.enableActionBarHome(options);
        return true;
    }

    public String setActionBarTitle(ActionBarOptions options) {
        super.setActionBarTitle(options);
        // Uses the forgot-password tag string as the action bar title.
        return this.getString(R.string.TAG_FORGOT_PASSWORD);
    }

    /**
     * Each call replaces httpClient, so the cancel calls in onDestroy and onLoadingViewHide reach
     * only the latest request.
     */
    public void requestPasswordReset(String email) throws JSONException {
        this.httpClient = new MyHttpClient();
        RequestDataProvider dataProvider = new RequestDataProvider(this.getActivity());
        RequestModel requestModel = dataProvider.forgotPassword(email);
        Type type = (new TypeToken<ServerResponse<Boolean>>() {
        }).getType();
        this.httpClient.post(this.getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<Boolean>(type) {
            public void onStart() {
                super.onStart();
                ForgotPasswordFragment.this.showLoading();
            }

            public void onFinish() {
                super.onFinish();
                ForgotPasswordFragment.this.dismissLoading();
            }

            public void onServerSuccess(Boolean result, String entity) {
                // The Boolean result is not examined: any server success shows the dialog with the
                // server's entity text.
                ForgotPasswordFragment.this.showSuccessDialog(entity);
            }

            public void onServerFailure(String entity) {
                Toast.makeText(ForgotPasswordFragment.this.getActivity(), entity, Toast.LENGTH_SHORT).show();
            }

            public void onConnectivityError(String entity) {
                Toast.makeText(ForgotPasswordFragment.this.getActivity(), entity, Toast.LENGTH_SHORT).show();
            }

            public void onDataError(String entity) {
                Toast.makeText(ForgotPasswordFragment.this.getActivity(), entity, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
