/*
 * Lets the signed-in user change their password. onCreateView reads the stored profile and wires
 * the button only when a profile exists, so without one a tap does nothing. onClick requires three
 * non-blank fields and a matching retype. It then calls changePassword2, which posts the old and
 * new passwords with the profile's email. Success shows a dialog whose Continue button removes
 * this fragment and pops the back stack, and each failure kind only shows a toast.
 */
package fm.nassifzeytoun.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;

import java.lang.reflect.Type;

import org.json.JSONException;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText oldPassword;
    private EditText newPassword;
    private EditText retypePassword;
    private Button changeButton;
    /**
     * Read once in onCreateView; onClick dereferences it safely only because the listener is
     * attached after the null check there.
     */
    private Profile profile;
    private MyHttpClient httpClient;

    /**
     * setCancelable(false) means Back presses and outside taps cannot close the dialog, so leaving
     * it goes through the Continue handler's removal.
     */
    private void showSuccessDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Both commit and popBackStack are queued, not run at once, so the removal and the
                // pop run in this order on the main thread.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.remove(ChangePasswordFragment.this);
                fragmentTransaction.commit();
                fm.popBackStack();


            }
        });

        builder.show();
    }

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions options) {
        super.enableActionBarHome(options);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts idle with the content view shown; setPlayer and the loading view come from
        // BaseFragment.
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnChangePassword) {
            // trim() is applied only for this emptiness test. A field of only spaces, such as "
            // ", is rejected, but " abc " passes and is later sent with its spaces.
            if (TextUtils.isEmpty(oldPassword.getText().toString().trim()) ||
                    TextUtils.isEmpty(newPassword.getText().toString().trim()) ||
                    TextUtils.isEmpty(retypePassword.getText().toString().trim())) {
                Toast.makeText(getActivity(), getString(R.string.Field_required), Toast.LENGTH_SHORT).show();
            } else {
                // The match check compares the values exactly as typed.
                if (!newPassword.getText().toString().equals(retypePassword.getText().toString())) {
                    Toast.makeText(getActivity(), getString(R.string.error_password), Toast.LENGTH_SHORT).show();
                } else {
                    try {

                        // The profile's email is passed in as the username argument.
                        changePassword2(oldPassword.getText().toString(), newPassword.getText().toString(), profile.getEmail());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu drops the items that the activity or other fragments added, so this
        // screen shows none; setHasOptionsMenu in onCreateView makes this callback run.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the menu is built for onCreateOptionsMenu to be called on this fragment.
        setHasOptionsMenu(true);
        View view = withLoadingView(inflater, R.layout.fragment_change_password, R.color.dark_background);
        changeButton = (Button) view.findViewById(R.id.btnChangePassword);
        oldPassword = (EditText) view.findViewById(R.id.oldPassword);
        newPassword = (EditText) view.findViewById(R.id.newPassword);
        retypePassword = (EditText) view.findViewById(R.id.retypePassword);
        profile = ApplicationContext.getInstance().getUserProfile();

        if (profile != null) {
            changeButton.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests only on the client assigned by the last submit; null if the
        // user never submitted.
        if (httpClient != null)
            httpClient.cancelAllRequests(true);
    }

    @Override
    public void onLoadingViewHide() {
        // The BaseFragment hook also cancels the newest client's requests, so hiding the loading
        // view ends a pending change.
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
    }

    @Override
    public String setActionBarTitle(ActionBarOptions options) {
        super.setActionBarTitle(options);
        return getString(R.string.Change_password);
    }

    @Override
    public boolean showActionBar(ActionBarOptions options) {
        super.showActionBar(options);
        return true;
    }


    /**
     * Builds the request through RequestDataProvider from the two passwords and the username. Any
     * JSONException goes back to the caller, which catches it in onClick.
     */
    public void changePassword2(String oldpass, String newPass, String username) throws JSONException {

        // Each submit cancels the previous client's requests and makes a new client. onDestroy and
        // onLoadingViewHide cancel requests on the client assigned last.
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
        httpClient = new MyHttpClient();

        RequestModel requestModel = new RequestDataProvider(getActivity()).changePassword(oldpass, newPass, username);
        // The reply is parsed as a ServerResponse of Boolean. onServerSuccess ignores that value
        // and shows only the server's message.
        Type type = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();
        httpClient.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<Boolean>(type) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // dismissLoading is inherited; onStart adds nothing beyond the super call here.
                dismissLoading();
            }


            @Override
            public void onServerSuccess(Boolean value, String message) {
                // The dialog text is the server's message, not a fixed string.
                showSuccessDialog(message);

            }

            @Override
            public void onConnectivityError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServerFailure(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
