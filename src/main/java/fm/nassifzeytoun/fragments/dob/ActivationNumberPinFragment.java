/*
 * Collects a prefix, phone number and PIN, then subscribes in two server calls. onClick checks the
 * input locally. validatePendingSubscription looks up a pending subscription for the prefix and
 * number. Its result supplies a transaction ID, which submitSubscription sends with the PIN,
 * either directly or after the user confirms a product message dialog. A successful subscription
 * toasts the server message and pops the back stack. Both calls share the httpClient field and the
 * progress overlay, and onCreateView must bind the views before onActivityCreated fills them.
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

import androidx.fragment.app.FragmentManager;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.DOB.DOBPendingSubscriptionResult;
import fm.nassifzeytoun.datalayer.Models.DOB.DOBSubscribeResult;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.DOBRequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.dialogs.popup.MessageDialog;
import fm.nassifzeytoun.dialogs.popup.OneButtonMessageDialog;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.utilities.AppUtils;

import java.lang.reflect.Type;

import org.json.JSONException;

public class ActivationNumberPinFragment extends BaseFragment implements View.OnClickListener {

    private Button validateButton;
    private EditText pinField;
    private EditText numberField;
    private String prefix;
    private String sampleNumber;
    private EditText prefixField;
    private FrameLayout progressLayout;

    /**
     * This holds only the client of the most recent request, because each submit method replaces
     * it. onDestroy and onLoadingViewHide cancel through it.
     */
    private MyHttpClient httpClient;

    private void initPlaceholder() {

    }

    /**
     * Sends the prefix and number exactly as typed, untrimmed. A null result ends the flow.
     * Otherwise a product message is shown first and only confirming it continues, while
     * cancelling stops there without submitting.
     */
    private void validatePendingSubscription() throws JSONException {
        httpClient = new MyHttpClient();
        AppUtils.hideKeyboard(getActivity());
        RequestModel requestModel = new DOBRequestDataProvider(getActivity()).getPendingSubscriptionByMSISDN(prefixField.getText().toString(), numberField.getText().toString());
        // The anonymous TypeToken subclass keeps the generic argument, so the handler can parse
        // the body as ServerResponse of DOBPendingSubscriptionResult.
        Type type = new TypeToken<ServerResponse<DOBPendingSubscriptionResult>>() {
        }.getType();
        httpClient.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<DOBPendingSubscriptionResult>(type) {
            @Override
            public void onServerSuccess(final DOBPendingSubscriptionResult result, String message) {
                try {
                    if (result != null) {
                        if (result.getProductMessage() != null && !result.getProductMessage().isEmpty()) {
                            FragmentManager fm = getFragmentManager();
                            final MessageDialog dialog = MessageDialog.newInstance(getActivity().getResources().getString(R.string.app_name), result.getProductMessage(), result.getImageLogo(), getActivity());
                            dialog.show(fm, "DIALOG_DOB_POPUP");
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
                                        // The PIN is read when the user confirms, not when
                                        // validate was tapped, so an edit made while the dialog is
                                        // open is what gets sent. It is sent untrimmed.
                                        submitSubscription(result.getTransactionID(), pinField.getText().toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            try {
                                // With no product message, the subscription is submitted straight
                                // away using the same transaction ID and the current PIN text.
                                submitSubscription(result.getTransactionID(), pinField.getText().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Server, connectivity and data errors show nothing. The user only sees the loading
            // state end through onFinish.
            @Override
            public void onServerFailure(String content) {
            }

            @Override
            public void onConnectivityError(String content) {
            }

            @Override
            public void onDataError(String content) {
            }

            // onStart and onFinish bracket the request: the loading state and progress overlay are
            // shown at the start and hidden at the finish. Each is wrapped so that an exception is
            // printed instead of thrown.
            @Override
            public void onFinish() {
                try {
                    super.onFinish();
                    dismissLoading();
                    progressLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                try {
                    super.onStart();
                    showLoading();
                    progressLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The keys must match those read in onActivityCreated. ActivationCodeFragment passes its own
     * arguments through unchanged.
     */
    public static ActivationNumberPinFragment newInstance(String prefix, String sampleNumber) {
        ActivationNumberPinFragment fragment = new ActivationNumberPinFragment();
        Bundle data = new Bundle();
        data.putString("SampleNumber", sampleNumber);
        data.putString("Prefix", prefix);
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * On success the server's message is toasted, then popBackStack is called on the activity's
     * support fragment manager. With a product message this happens only after confirmation;
     * cancelling dismisses the dialog without toast or popBackStack.
     */
    private void submitSubscription(String transactionId, String pin) throws JSONException {
        httpClient = new MyHttpClient();
        AppUtils.hideKeyboard(getActivity());
        // The transaction ID comes from the pending-subscription lookup. The response is parsed as
        // ServerResponse of DOBSubscribeResult.
        RequestModel requestModel = new DOBRequestDataProvider(getActivity()).SubscriptionRequest(transactionId, pin);
        Type type = new TypeToken<ServerResponse<DOBSubscribeResult>>() {
        }.getType();
        httpClient.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<DOBSubscribeResult>(type) {
            @Override
            public void onServerSuccess(final DOBSubscribeResult result, final String message) {
                try {
                    if (result != null) {
                        if (result.getProductMessage() != null && !result.getProductMessage().isEmpty()) {
                            FragmentManager fm = getFragmentManager();
                            final OneButtonMessageDialog dialog = OneButtonMessageDialog.newInstance(getActivity().getResources().getString(R.string.app_name), result.getProductMessage(), result.getImageLogo(), getActivity());
                            // This dialog is shown under the same tag as the pending-subscription
                            // dialog.
                            dialog.show(fm, "DIALOG_DOB_POPUP");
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
                                    // message is the server message passed to onServerSuccess, not
                                    // the product message shown in the dialog.
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            });
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onServerFailure(String content) {
            }

            @Override
            public void onConnectivityError(String content) {
            }

            @Override
            public void onDataError(String content) {
            }

            @Override
            public void onFinish() {
                try {
                    super.onFinish();
                    dismissLoading();
                    progressLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                try {
                    super.onStart();
                    showLoading();
                    progressLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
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
        // Content is shown straight away, since this page loads nothing before input.
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
        prefix = getArguments().getString("Prefix");
        sampleNumber = getArguments().getString("SampleNumber");

        // A null or blank prefix hides the field, but setText still runs. Example: a prefix of two
        // spaces leaves the field hidden yet holding "  ", and validatePendingSubscription still
        // sends it.
        if (prefix == null || prefix.trim().isEmpty()) {
            prefixField.setVisibility(View.GONE);
        }
        prefixField.setText(prefix);
        // The sample number is only a hint and is never sent. An empty number field still fails
        // the check in onClick.
        numberField.setHint(sampleNumber);

        // A stored last number, when present, prefills the field and replaces the hint.
        String number = SecurePreferences.getInstance(getActivity()).getString("LAST_DOB_NUMBER_VALID");
        if (number != null)
            numberField.setText(number);
    }

    @Override
    public void onClick(View view) {
        // The checks run in order and stop at the first failure, each with its own toast. Example:
        // a PIN typed as " 12 " trims to "12", which has length 2, so the four-character message
        // appears. "12345" passes, because there is no upper limit.
        if (view.getId() == R.id.btn_validate) {
            if (TextUtils.isEmpty(pinField.getText().toString().trim())) {
                Toast.makeText(getActivity(), getString(R.string.enter_pin_code), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(numberField.getText().toString().trim())) {
                Toast.makeText(getActivity(), getString(R.string.enter_number), Toast.LENGTH_SHORT).show();
            } else if (pinField.getText().toString().trim().length() < 4) {
                Toast.makeText(getActivity(), getString(R.string.enter_pin_code_equal4), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    validatePendingSubscription();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPlaceholder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views are bound here because onActivityCreated, which runs later, sets their text
        // and visibility.
        View view = withLoadingView(inflater, R.layout.fragment_dob_activation_number_and_pin, R
                .color.dark_background);

        validateButton = (Button) view.findViewById(R.id.btn_validate);
        pinField = (EditText) view.findViewById(R.id.tx_pin);
        numberField = (EditText) view.findViewById(R.id.tx_number);
        prefixField = (EditText) view.findViewById(R.id.tx_prefix);
        validateButton.setOnClickListener(this);
        progressLayout = (FrameLayout) view.findViewById(R.id.mprogress);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is null until the first validate tap, hence the check.
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
    }

    @Override
    public void onLoadingViewHide() {
        // Hiding the loading view cancels requests in the same way as onDestroy.
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        // The title matches this page's tab label in ActivationCodeFragment.
        return getString(R.string.activation_code_fragment_numnber_pin);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }
}
