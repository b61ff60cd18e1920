/*
 * Collects a PIN and posts it, together with the pending transaction's ID, to confirm an
 * unsubscription. newInstance stores the pending result in the arguments, and onActivityCreated
 * reads it back. A click on validate checks the PIN length and, when the result carries a product
 * message, asks for confirmation in a MessageDialog before calling submitUnsubscribePin. That
 * method keeps its client in the client field so that onLoadingViewHide and onDestroy can cancel
 * the request. A server status of "1" pops the back stack; every other outcome shows a toast and
 * leaves the screen in place.
 */
package fm.nassifzeytoun.fragments.dob;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.DOB.DOBPendingSubscriptionResult;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.DOBRequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.dialogs.popup.MessageDialog;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.utilities.AppUtils;

import java.lang.reflect.Type;

import org.json.JSONException;

public class DobUnsubscribePinFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Replaced by a new client on each submission, so only the latest request is the one cancelled
     * by onLoadingViewHide and onDestroy.
     */
    private MyHttpClient client;
    /**
     * Null until onActivityCreated reads it from the arguments. It supplies the transaction ID
     * sent with the PIN and the optional product message and logo for the confirmation dialog.
     */
    private DOBPendingSubscriptionResult pendingResult;

    private EditText pinField;
    private Button btnValidate;
    /**
     * Progress overlay made visible in the handler's onStart and hidden in onFinish, alongside the
     * base class's showLoading and dismissLoading.
     */
    private FrameLayout progressView;

    /**
     * Stores the pending result under the "DOBPendingSubscription" key, which onActivityCreated
     * reads with the same key; arguments are restored when Android recreates the fragment.
     */
    public static DobUnsubscribePinFragment newInstance(DOBPendingSubscriptionResult pendingResult) {
        DobUnsubscribePinFragment dobUnsubscribePinFragment = new DobUnsubscribePinFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("DOBPendingSubscription", pendingResult);
        dobUnsubscribePinFragment.setArguments(bundle);

        return dobUnsubscribePinFragment;
    }

    private void init() {

    }

    /**
     * Builds the confirm request with DOBRequestDataProvider and posts its entity as JSON. The
     * body is parsed as ServerResponse<String>, so onServerSuccess receives a status string plus
     * the server message. Both callers in onClick catch and log the declared JSONException.
     */
    private void submitUnsubscribePin(String trxId, String pin) throws JSONException {
        // Kept in the field rather than a local so the lifecycle callbacks can reach the request
        // that is in flight.
        client = new MyHttpClient();

        AppUtils.hideKeyboard(getActivity());
        //noinspection ConstantConditions
        RequestModel requestModel = new DOBRequestDataProvider(getActivity()).confirmUnsubscribePIN(trxId, pin);
        // The anonymous TypeToken subclass keeps the full generic type ServerResponse<String> at
        // runtime, which erasure would otherwise drop; the handler needs it to deserialize the
        // response.
        Type responseType = new TypeToken<ServerResponse<String>>() {
        }.getType();

        //noinspection unchecked
        client.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<String>(responseType) {
            @Override
            public void onServerSuccess(String status, String message) {
                // Only the exact status "1" counts as success: the message is shown and the back
                // stack is popped. Any other status, for example "0", shows the server message and
                // keeps the entered PIN on screen.
                if (status.equals("1")) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onServerFailure(String error) {
                // The failure, connectivity and data-error callbacks each show the error text they
                // receive and change nothing else.
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectivityError(String error) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataError(String error) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                // Guarded so that an exception here, such as progressView being null after the
                // view is destroyed, is logged instead of escaping the network callback.
                try {
                    super.onStart();
                    showLoading();
                    progressView.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Undoes onStart by clearing both the base loading state and the local overlay,
                // with the same exception guard.
                try {
                    super.onFinish();
                    dismissLoading();
                    progressView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /*
     * Action Bar Options and Settings
     */
    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        // Returning true turns on the home button after the base class has applied its own
        // settings.
        return true;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        // The title comes from the TAG_DOB_UNSUBSCRIBE_PIN string resource.
        return getString(R.string.TAG_DOB_UNSUBSCRIBE_PIN);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

    /*
   * Life Cycle Methods
   */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // withLoadingView wraps the layout in the base class's loading container, and the views
        // below are looked up inside the returned root.
        View rootView = withLoadingView(inflater, R.layout.fragment_dob_unsubscribe_pin, R.color.dark_background);

        btnValidate = (Button) rootView.findViewById(R.id.btn_validate);
        pinField = (EditText) rootView.findViewById(R.id.tx_pin);
        progressView = (FrameLayout) rootView.findViewById(R.id.mprogress);
        // The fragment handles the click itself and tells buttons apart by view ID in onClick.
        btnValidate.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The base loading view is switched off and content shown at once, because nothing is
        // fetched when the screen opens; the request later uses showLoading and progressView
        // instead.
        loadingView.setLoading(false);
        showContentView();
        setPlayer();

        // onClick dereferences pendingResult, so this must run before the first click can arrive.
        pendingResult = getArguments().getParcelable("DOBPendingSubscription");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onLoadingViewHide() {
        if (client != null)
            client.cancelAllRequests(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any request still running so that its callbacks do not reach a destroyed
        // fragment.
        if (client != null)
            client.cancelAllRequests(true);
    }


    /*
    * Views and Clicks
    */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_validate:
                // Works on trimmed text. Empty text gives the enter_pin_code message, and fewer
                // than 4 characters gives enter_pin_code_equal4; for example "  12 " trims to "12"
                // (length 2) and is rejected, while "1234" passes. No upper length limit and no
                // digit check is applied here.
                if (TextUtils.isEmpty(pinField.getText().toString().trim())) {
                    Toast.makeText(getActivity(), getString(R.string.enter_pin_code), Toast.LENGTH_SHORT).show();
                } else if (pinField.getText().toString().trim().length() < 4) {
                    Toast.makeText(getActivity(), getString(R.string.enter_pin_code_equal4), Toast.LENGTH_SHORT).show();
                } else {
                    // With a non-empty product message the PIN is sent only after confirm is
                    // tapped, and cancel dismisses the dialog without sending anything. With no
                    // message the PIN is submitted straight away.
                    if (pendingResult.getProductMessage() != null && !pendingResult.getProductMessage().isEmpty()) {

                        FragmentManager manager = getFragmentManager();
                        MessageDialog dialog = MessageDialog.newInstance(getActivity().getResources().getString(R.string.app_name), pendingResult.getProductMessage(), pendingResult.getImageLogo(), getActivity());
                        dialog.show(manager, "DIALOG_DOB_POPUP_UNSUBSCRIBE_PIN");
                        dialog.setCancelListener(new MessageDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        });
                        dialog.setConfirmListener(new MessageDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                                try {
                                    // The PIN is read from the field when confirm is tapped, not
                                    // when the dialog was opened.
                                    submitUnsubscribePin(pendingResult.getTransactionID(), pinField.getText().toString().trim());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        try {
                            submitUnsubscribePin(pendingResult.getTransactionID(), pinField.getText().toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }
}
