/*
 * Runs a PIN-confirmation step: it takes a pending subscription, a phone number and a numeric
 * subscription type from newInstance, checks the PIN the user types, and posts it to the server
 * through DOBRequestDataProvider and MyHttpClient. The subscription type picks one of three
 * request methods: 5 goes to validateExternalSubscription, 6 to validateMtnSubscription, and any
 * other value to subscribe. resendPin2 asks for a new PIN without leaving the screen. Each request
 * method replaces the shared httpClient field, shows progressView while the call runs and, on
 * success, may show a product-message dialog before exitFlow leaves the screen.
 */
package fm.nassifzeytoun.fragments.dob;

import android.content.Intent;
import android.net.Uri;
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
import fm.nassifzeytoun.datalayer.Models.DOB.DOBValidateExternalSubscribtionResult;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.DOBRequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.dialogs.popup.MessageDialog;
import fm.nassifzeytoun.dialogs.popup.OneButtonMessageDialog;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.InitialActivity;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;

import java.lang.reflect.Type;

import org.json.JSONException;

/**
 * Handles clicks for both buttons itself, so the view ids tested in onClick must be the ones wired
 * up in onCreateView.
 */
public class DobVerifyPinFragment extends BaseFragment implements View.OnClickListener {


    private Button validateButton;
    private Button resendButton;
    private EditText pinEditText;
    private FrameLayout progressView;

    /**
     * Replaced by each request method, so it refers only to the client of the latest request.
     * onDestroy and onLoadingViewHide cancel through it and skip the call while it is still null.
     */
    private MyHttpClient httpClient;
    /**
     * Phone number from the arguments. It is sent only with the external and Mtn validation
     * requests, not with subscribe or resend.
     */
    private String number;
    /**
     * Chooses the request in onClick: 5 and 6 have their own requests, and every other value falls
     * through to subscribe.
     */
    private int subscriptionType;
    /**
     * Supplies the transaction id for every request, plus the optional product message and logo
     * for the confirmation dialog. onClick reads it without a null check, so the arguments must
     * carry it.
     */
    private DOBPendingSubscriptionResult pendingSubscription;

    /**
     * The bundle keys written here are the ones onActivityCreated reads back, so renaming one side
     * alone yields null or 0 for that value. The pending subscription travels as a Parcelable, so
     * its class must implement Parcelable.
     */
    public static DobVerifyPinFragment newInstance(DOBPendingSubscriptionResult pendingSubscription, String number, int subscriptionType) {
        DobVerifyPinFragment fragment = new DobVerifyPinFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("DOBPendingSubscription", pendingSubscription);
        bundle.putString("Number", number);
        bundle.putInt("SubscriptionType", subscriptionType);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        // Runs the base setup, then reports true whatever the base returned.
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns the base loading state off and shows the content at once, since nothing is fetched
        // here before the user presses a button.
        this.loadingView.setLoading(false);
        showContentView();
        this.setPlayer();
        // Reads back the values stored by newInstance. getArguments is dereferenced directly, so
        // the fragment must be created through newInstance.
        this.number = this.getArguments().getString("Number");
        this.subscriptionType = this.getArguments().getInt("SubscriptionType");
        this.pendingSubscription = this.getArguments().getParcelable("DOBPendingSubscription");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_resend_pin:
                try {
                    // Resend uses only the transaction id and depends neither on the typed PIN nor
                    // on the subscription type.
                    resendPin2(this.pendingSubscription.getTransactionID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_validate:
                // Checks run on the trimmed text: empty input gives one message and fewer than 4
                // characters gives another, with no upper bound or digit check here. For example
                // "12 " trims to "12", length 2, so the second toast shows and nothing is sent.
                if (TextUtils.isEmpty(pinEditText.getText().toString().trim())) {
                    Toast.makeText(getActivity(), getString(R.string.enter_pin_code), Toast.LENGTH_SHORT).show();

                } else if (pinEditText.getText().toString().trim().length() < 4) {
                    Toast.makeText(getActivity(), getString(R.string.enter_pin_code_equal4), Toast.LENGTH_SHORT).show();

                } else if ((this.pendingSubscription.getProductMessage() != null) && (!this.pendingSubscription.getProductMessage().isEmpty())) {
                    FragmentManager fm = getFragmentManager();
                    MessageDialog dialog = MessageDialog.newInstance(getActivity().getResources().getString(R.string.app_name), this.pendingSubscription.getProductMessage(), this.pendingSubscription.getImageLogo(), getActivity());
                    dialog.show(fm, "DIALOG_DOB_POPUP_PIN");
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

                            // The PIN is read again from the field at confirm time. This dispatch
                            // on subscriptionType mirrors the one in the branch below.
                            try {
                                if (DobVerifyPinFragment.this.subscriptionType == 5) {
                                    validateExternalSubscription(DobVerifyPinFragment.this.pendingSubscription.getTransactionID(), pinEditText.getText().toString().trim());

                                } else if(DobVerifyPinFragment.this.subscriptionType == 6) {
                                    validateMtnSubscription(DobVerifyPinFragment.this.pendingSubscription.getTransactionID(), pinEditText.getText().toString().trim());

                                } else {
                                    subscribe(DobVerifyPinFragment.this.pendingSubscription.getTransactionID(), pinEditText.getText().toString().trim());

                                }
                            } catch (JSONException e) {
                                // If building the request throws, nothing is posted and the only
                                // trace is the printed stack; the user sees no message.
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    // Same three-way dispatch as in the dialog's confirm listener, so any change
                    // to the type mapping has to be made in both places.
                    try {
                        if (this.subscriptionType == 5) {
                            validateExternalSubscription(this.pendingSubscription.getTransactionID(), pinEditText.getText().toString().trim());

                        } else if (this.subscriptionType == 6) {
                            validateMtnSubscription(this.pendingSubscription.getTransactionID(), pinEditText.getText().toString().trim());

                        } else {
                            subscribe(this.pendingSubscription.getTransactionID(), pinEditText.getText().toString().trim());

                        }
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
        initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the root view through the base class with this layout and background colour, and
        // the four views are then found inside it.
        View view = withLoadingView(inflater, R.layout.fragment_dob_verify_pin, R.color.dark_background);
        validateButton = (Button) view.findViewById(R.id.btn_validate);
        resendButton = (Button) view.findViewById(R.id.btn_resend_pin);
        pinEditText = (EditText) view.findViewById(R.id.tx_pin);
        progressView = (FrameLayout) view.findViewById(R.id.mprogress);
        validateButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests through the latest client; the null check covers a fragment destroyed
        // before any button was pressed.
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
    }

    @Override
    public void onLoadingViewHide() {
        // Called through the base class; it cancels the same way as onDestroy, with the same null
        // guard.
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        // The title comes from a string resource, and the value returned by the base call is
        // ignored.
        return this.getString(R.string.TAG_DOB_VERIFY_PIN);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

    private void initialize() {


    }

    /**
     * Posts a resend request for the transaction and shows the server's message in a toast in
     * every outcome. The Boolean result is never inspected and the screen stays open. Unlike the
     * other requests, onStart here also calls showLoading, while onFinish calls dismissLoading in
     * all four request methods.
     */
    private void resendPin2(String transactionID) throws JSONException {
        this.httpClient = new MyHttpClient();
        DOBRequestDataProvider dobRequestDataProvider = new DOBRequestDataProvider(getActivity());
        RequestModel model = dobRequestDataProvider.resendPin(transactionID);

        // The TypeToken captures the generic type ServerResponse<Boolean> so the handler can parse
        // the JSON body into it at run time. The anonymous subclass is what keeps the type
        // argument available.
        Type dobSubscribeResult = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();

        this.httpClient.post(getActivity(), model.getUrl(), model.getEntity(), "application/json", new ServerResponseHandler<Boolean>(dobSubscribeResult) {
            @Override
            public void onStart() {
                // Each UI step in the callbacks is wrapped in a try, so a failure is printed
                // rather than thrown out of the HTTP callback.
                try {
                    super.onStart();
                    showLoading();
                    DobVerifyPinFragment.this.progressView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                try {
                    super.onFinish();
                    dismissLoading();
                    DobVerifyPinFragment.this.progressView.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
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

            @Override
            public void onServerSuccess(Boolean response, String message) {
                // A successful resend only shows a toast, and the user stays here to type the new
                // PIN.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

            }
        });


    }

    /**
     * Leaves the PIN screen in one of three ways, depending on the host activity. From
     * InitialActivity it starts MainActivity and finishes the current activity. From MainActivity
     * it resets the menu and shows the home fragment in place, and from any other host it just
     * finishes the activity. It is reached only from a success response or from a dialog confirm.
     */
    private void exitFlow() {
        if (getActivity() instanceof InitialActivity) {
            Intent mIntent = new Intent (getActivity (), MainActivity.class);
            this.startActivity (mIntent);
            getActivity ().finish ();
        } else if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).resetMainMenu();
            ((MainActivity) getActivity()).showHomeFragment();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Turns a code into a tel: Uri, adding the scheme only when it is missing and percent-encoding
     * each '#' so Uri.parse does not read it as the start of a fragment. For example, "*100#"
     * becomes "tel:*100%23", and "tel:*100#" keeps its prefix and gives the same result. Other
     * characters, including '*', are copied unchanged. uri must be non-null, since startsWith is
     * called on it first.
     */
    public static Uri buildDialUri(String uri) {
        String uriString = "";
        if (!uri.startsWith("tel:"))
            uriString += "tel:";
        for (char c : uri.toCharArray()) {
            if (c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }
        return Uri.parse(uriString);
    }

    /**
     * Posts the PIN, the transaction id and the stored number through
     * validateMtnSubscriptionRequest; this is the path for subscription type 6. The keyboard is
     * hidden before the request is sent, and the success handling matches subscribe.
     */
    private void validateMtnSubscription(String transactionID, String pin) throws JSONException {

        this.httpClient = new MyHttpClient();
        AppUtils.hideKeyboard(getActivity());
        DOBRequestDataProvider dobRequestDataProvider = new DOBRequestDataProvider(getActivity());
        RequestModel model = dobRequestDataProvider.validateMtnSubscriptionRequest(transactionID, pin, this.number);

        Type dobSubscribeResult = new TypeToken<ServerResponse<DOBSubscribeResult>>(){}.getType();

        this.httpClient.post(getActivity(), model.getUrl(), model.getEntity(), "application/json", new ServerResponseHandler<DOBSubscribeResult>(dobSubscribeResult) {

            @Override
            public void onStart() {
                try {
                    super.onStart ();
                    // Unlike resendPin2, only the local progress view is shown here, though
                    // dismissLoading in onFinish still runs.
                    DobVerifyPinFragment.this.progressView.setVisibility (View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace ();
                }
            }

            @Override
            public void onFinish() {
                try {
                    super.onFinish();
                    dismissLoading();
                    DobVerifyPinFragment.this.progressView.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Server, connectivity and data errors only show the message in a toast. The screen
            // stays open so the user can correct the PIN and try again.
            @Override
            public void onServerFailure(String message) {
                Toast.makeText (getActivity (), message, Toast.LENGTH_SHORT).show ();
            }

            @Override
            public void onConnectivityError(String message) {
                Toast.makeText (getActivity (), message, Toast.LENGTH_SHORT).show ();
            }

            @Override
            public void onDataError(String message) {
                Toast.makeText (getActivity (), message, Toast.LENGTH_SHORT).show ();
            }

            @Override
            public void onServerSuccess(final DOBSubscribeResult response, final String message) {
                // A null result ends the call quietly: onFinish hides the progress view, but no
                // toast or navigation follows.
                if (response != null) {
                    try {
                        if ((response.getProductMessage() != null) && (!response.getProductMessage().isEmpty())) {

                                FragmentManager fm = getFragmentManager ();
                                final OneButtonMessageDialog dialog = OneButtonMessageDialog.newInstance (getActivity ().getResources ().getString (R.string.app_name), response.getProductMessage (), response.getImageLogo(), getActivity ());
                                dialog.show (fm, "DIALOG_DOB_POPUP_PIN_SUBSCRIPTION");
                                // Not cancelable, so back or an outside tap cannot close it. Only
                                // its own listeners dismiss it, and only the confirm listener
                                // shows the toast and calls exitFlow.
                                dialog.setCancelable (false);
                                dialog.setCancelListener (new MessageDialog.OnCancelListener () {
                                    @Override
                                    public void onCancel() {
                                        dialog.dismiss ();
                                    }
                                });
                                dialog.setConfirmListener (new MessageDialog.OnConfirmListener () {
                                    @Override
                                    public void onConfirm() {
                                        dialog.dismiss ();
                                        Toast.makeText (getActivity (), message, Toast.LENGTH_SHORT).show ();
                                        exitFlow ();
                                    }
                                });

                        } else {
                            Toast.makeText (getActivity (), message, Toast.LENGTH_SHORT).show ();
                            exitFlow ();
                        }
                    } catch (Exception ex) {
                            // Exceptions from building or showing the dialog are printed, and the
                            // screen stays as it is.
                            ex.printStackTrace ();
                    }
                }
            }
        });
    }

    private void dialUssd(DOBValidateExternalSubscribtionResult result) {
        // Builds the call Uri from the result's USSD string through buildDialUri; the fallback
        // below reuses that same encoded Uri through intent.getData().
        Intent intent = new Intent(Intent.ACTION_CALL, buildDialUri(result.getUSSD()));
        try {
            this.startActivity(intent);
        } catch (SecurityException e) {
            // Without the permission, open the dialer with the code filled in instead.
            this.startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
        }
    }

    /**
     * Default path for any subscription type other than 5 and 6. It sends only the transaction id
     * and PIN, without the number, and handles success the same way as validateMtnSubscription.
     */
    private void subscribe(String transactionID, String pin) throws JSONException {

        this.httpClient = new MyHttpClient();
        AppUtils.hideKeyboard(getActivity());
        DOBRequestDataProvider dobRequestDataProvider = new DOBRequestDataProvider(getActivity());
        RequestModel model = dobRequestDataProvider.SubscriptionRequest(transactionID, pin);

        Type dobSubscribeResult = new TypeToken<ServerResponse<DOBSubscribeResult>>(){}.getType();

        this.httpClient.post(getActivity(), model.getUrl(), model.getEntity(), "application/json", new ServerResponseHandler<DOBSubscribeResult>(dobSubscribeResult) {

            @Override
            public void onStart() {
                try {
                    super.onStart ();
                    DobVerifyPinFragment.this.progressView.setVisibility (View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace ();
                }
            }

            @Override
            public void onFinish() {
                try {
                    super.onFinish();
                    dismissLoading();
                    DobVerifyPinFragment.this.progressView.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onServerFailure(String message) {
                Toast.makeText (getActivity (), message, Toast.LENGTH_SHORT).show ();
            }

            @Override
            public void onConnectivityError(String message) {
                Toast.makeText (getActivity (), message, Toast.LENGTH_SHORT).show ();
            }

            @Override
            public void onDataError(String message) {
                Toast.makeText (getActivity (), message, Toast.LENGTH_SHORT).show ();
            }

            @Override
            public void onServerSuccess(final DOBSubscribeResult response, final String message) {
                // As in the Mtn path, a null result produces no toast and no navigation.
                if (response != null) {
                    try {
                        if ((response.getProductMessage() != null) && (!response.getProductMessage().isEmpty())) {

                                FragmentManager fm = getFragmentManager ();
                                final OneButtonMessageDialog dialog = OneButtonMessageDialog.newInstance (getActivity ().getResources ().getString (R.string.app_name), response.getProductMessage (), response.getImageLogo(), getActivity ());
                                dialog.show (fm, "DIALOG_DOB_POPUP_PIN_SUBSCRIPTION");
                                dialog.setCancelable (false);
                                dialog.setCancelListener (new MessageDialog.OnCancelListener () {
                                    @Override
                                    public void onCancel() {
                                        dialog.dismiss ();
                                    }
                                });
                                dialog.setConfirmListener (new MessageDialog.OnConfirmListener () {
                                    @Override
                                    public void onConfirm() {
                                        dialog.dismiss ();
                                        Toast.makeText (getActivity (), message, Toast.LENGTH_SHORT).show ();
                                        exitFlow ();
                                    }
                                });

                        } else {
                            Toast.makeText (getActivity (), message, Toast.LENGTH_SHORT).show ();
                            exitFlow ();
                        }
                    } catch (Exception ex) {
                            ex.printStackTrace ();
                    }
                }
            }
        });
    }

    /**
     * Path for subscription type 5. It posts the transaction id, PIN and number, and parses a
     * result that carries a subscribed flag and a USSD string.
     */
    private void validateExternalSubscription(String transactionID, String pin) throws JSONException {

        this.httpClient = new MyHttpClient();
        AppUtils.hideKeyboard(getActivity());
        DOBRequestDataProvider dobRequestDataProvider = new DOBRequestDataProvider(getActivity());
        RequestModel model = dobRequestDataProvider.ValidateExternalSubscriptionRequest(transactionID, pin, this.number);

        Type dobSubscribeResult = new TypeToken<ServerResponse<DOBValidateExternalSubscribtionResult>>(){}.getType();

        this.httpClient.post(getActivity(), model.getUrl(), model.getEntity(), "application/json", new ServerResponseHandler<DOBValidateExternalSubscribtionResult>(dobSubscribeResult) {

            @Override
            public void onStart() {
                try {
                    super.onStart ();
                    DobVerifyPinFragment.this.progressView.setVisibility (View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace ();
                }
            }

            @Override
            public void onFinish() {
                try {
                    super.onFinish();
                    dismissLoading();
                    DobVerifyPinFragment.this.progressView.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onServerFailure(String message) {
                Toast.makeText (getActivity (), message, Toast.LENGTH_SHORT).show ();
            }

            @Override
            public void onConnectivityError(String message) {
                Toast.makeText (getActivity (), message, Toast.LENGTH_SHORT).show ();
            }

            @Override
            public void onDataError(String message) {
                Toast.makeText (getActivity (), message, Toast.LENGTH_SHORT).show ();
            }

            @Override
            public void onServerSuccess(final DOBValidateExternalSubscribtionResult response, final String message) {
                if (response != null) {
                    try {
                        // A null or empty product message skips both dialogs: the server message
                        // is shown in a toast and exitFlow runs, whatever the subscribed flag
                        // says.
                        if ((response.getProductMessage() != null) && (!response.getProductMessage().isEmpty())) {
                                // When subscribed, the same one-button confirmation as the other
                                // paths is shown. When not subscribed, a two-button dialog is
                                // shown with its confirm button relabelled to the USSD action.
                                if(response.getSubscribed()) {
                                    FragmentManager fm = getFragmentManager ();
                                    final OneButtonMessageDialog dialog = OneButtonMessageDialog.newInstance (getActivity ().getResources ().getString (R.string.app_name), response.getProductMessage (), response.getImageLogo(), getActivity ());
                                    dialog.show (fm, "DIALOG_DOB_POPUP_PIN_SUBSCRIPTION");
                                    dialog.setCancelable (false);
                                    dialog.setCancelListener (new MessageDialog.OnCancelListener () {
                                        @Override
                                        public void onCancel() {
                                            dialog.dismiss ();
                                        }
                                    });
                                    dialog.setConfirmListener (new MessageDialog.OnConfirmListener () {
                                        @Override
                                        public void onConfirm() {
                                            dialog.dismiss ();
                                            Toast.makeText (getActivity (), message, Toast.LENGTH_SHORT).show ();
                                            exitFlow ();
                                        }
                                    });
                                } else {
                                    if ((response.getProductMessage () != null) && (!response.getProductMessage ().isEmpty ())) {
                                        FragmentManager fm = getFragmentManager ();
                                        final MessageDialog dialog = MessageDialog.newInstance (getActivity ().getResources ().getString (R.string.app_name), response.getProductMessage (), response.getImageLogo(), getActivity ());
                                        dialog.show (fm, "DIALOG_DOB_POPUP_NUMBER_USSD");
                                        dialog.setCancelable (false);
                                        dialog.setConfirmText (getActivity ().getResources ().getString (R.string.dob_open_ussd));
                                        // Cancel closes the dialog without dialling and without
                                        // calling exitFlow, so the user stays on the PIN screen.
                                        dialog.setCancelListener (new MessageDialog.OnCancelListener () {
                                            @Override
                                            public void onCancel() {
                                                dialog.dismiss ();
                                            }
                                        });
                                        dialog.setConfirmListener (new MessageDialog.OnConfirmListener () {
                                            @Override
                                            public void onConfirm() {
                                                // Dialling starts before the dialog is dismissed and
                                                // exitFlow runs. With InitialActivity as host, that
                                                // activity finishes while the call or the dialer
                                                // opens.
                                                dialUssd (response);
                                                dialog.dismiss ();
                                                exitFlow ();
                                            }
                                        });

                                    }
                                }

                        } else {
                            Toast.makeText (getActivity (), message, Toast.LENGTH_SHORT).show ();
                            exitFlow ();
                        }
                    } catch (Exception ex) {
                            // Only failures while building and showing the dialogs end up here.
                            // dialUssd runs later, inside the confirm listener, outside this try.
                            ex.printStackTrace ();
                    }
                }
            }
        });
    }

}
