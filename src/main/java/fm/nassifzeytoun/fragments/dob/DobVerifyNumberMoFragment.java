/*
 * Subscription by user-sent SMS: it takes a phone number, asks the server for MO subscription info
 * for a price list, then opens the messaging app with the recipient and body from the reply before
 * leaving the flow. Control runs from onClick to requestMoSubscriptionInfo, then onServerSuccess.
 * From there either the SMS is sent and the next screen opened at once, or that happens only after
 * a MessageDialog is confirmed. openNextScreen picks where to go by the type of the host activity.
 * As in the other screens, the client field lets onLoadingViewHide and onDestroy cancel the
 * request.
 */
package fm.nassifzeytoun.fragments.dob;

import android.content.ActivityNotFoundException;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.DOB.DOBPendingSubscriptionMOResult;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.DOBRequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.dialogs.popup.MessageDialog;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.InitialActivity;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;

import java.lang.reflect.Type;

import org.json.JSONException;

public class DobVerifyNumberMoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * A new client is created for each request; the field lets the lifecycle callbacks cancel the
     * latest one.
     */
    private MyHttpClient client;
    private EditText numberField;
    private EditText prefixField;
    private Button continueButton;
    private FrameLayout progressView;

    /**
     * These three fields are copied from the arguments in onActivityCreated.
     */
    private String priceListId;
    private String prefix;
    private String sampleNumber;

    /**
     * The keys must match the ones read in onActivityCreated, including "PrefixX".
     */
    public static DobVerifyNumberMoFragment newInstance(String priceListId, String prefix, String sampleNumber) {
        DobVerifyNumberMoFragment dobVerifyNumberMoFragment = new DobVerifyNumberMoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("priceListID", priceListId);
        bundle.putString("SampleNumber", sampleNumber);
        bundle.putString("PrefixX", prefix);
        dobVerifyNumberMoFragment.setArguments(bundle);

        return dobVerifyNumberMoFragment;
    }

    /**
     * Posts the untrimmed prefix text, the trimmed number and the price list ID, and parses the
     * reply into DOBPendingSubscriptionMOResult, which supplies the SMS recipient, the body and an
     * optional product message and logo.
     */
    private void requestMoSubscriptionInfo() throws JSONException {
        client = new MyHttpClient();

        AppUtils.hideKeyboard(getActivity());
        //noinspection ConstantConditions
        RequestModel requestModel =
                new DOBRequestDataProvider(getActivity()).MOSubscriptionInfo(prefixField.getText().toString(),
                        numberField.getText().toString().trim(), priceListId);
        Type responseType = new TypeToken<ServerResponse<DOBPendingSubscriptionMOResult>>() {
        }.getType();

        //noinspection unchecked
        client.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<DOBPendingSubscriptionMOResult>(responseType) {
            @Override
            public void onServerSuccess(final DOBPendingSubscriptionMOResult result, String message) {
                // A null result ends the callback without any message or navigation.
                if (result != null) {
                    try {
                        // A non-empty product message triggers a dialog whose confirm button is
                        // relabelled with dob_mo_send_sms. Confirm sends the SMS and navigates
                        // away; cancel only closes the dialog, so the user stays and can submit
                        // again. Without a message, the SMS is sent and navigation happens
                        // straight away.
                        if (result.getProductMessage() != null && !result.getProductMessage().isEmpty()) {

                            FragmentManager manager = getFragmentManager();
                            MessageDialog dialog = MessageDialog.newInstance(getActivity().getResources().getString(R.string.app_name), result.getProductMessage(), result.getImageLogo(), getActivity());
                            dialog.show(manager, "DIALOG_DOB_POPUP_NUMBER_MO");
                            // Not cancelable, so Back and touches outside the dialog do not close
                            // it; only its two buttons do.
                            dialog.setCancelable(false);
                            dialog.setConfirmText(getActivity().getResources().getString(R.string.dob_mo_send_sms));
                            dialog.setCancelListener(new MessageDialog.OnCancelListener() {
                                @Override
                                public void onCancel() {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setConfirmListener(new MessageDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // The SMS intent is launched first, then the dialog is
                                    // dismissed and openNextScreen runs. Navigation does not wait
                                    // for the message to be sent, because the activity result is
                                    // never awaited here.
                                    sendConfirmationSms(result);
                                    dialog.dismiss();
                                    openNextScreen();
                                }
                            });
                        } else {
                            sendConfirmationSms(result);
                            openNextScreen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onServerFailure(String error) {

            }

            @Override
            public void onConnectivityError(String error) {

            }

            @Override
            public void onDataError(String error) {

            }

            // Exceptions are logged so that a missing view cannot crash the network callback.
            @Override
            public void onStart() {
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
                try {
                    super.onFinish();
                    progressView.setVisibility(View.GONE);
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * From InitialActivity it starts MainActivity and finishes the host, so Back does not return
     * to this flow. Inside MainActivity it resets the menu and shows the home fragment. Under any
     * other host activity it just finishes that activity.
     */
    private void openNextScreen() {
        if (getActivity() instanceof InitialActivity) {
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        } else if (getActivity() instanceof MainActivity) {
            //Go back to home page
            ((MainActivity) getActivity()).resetMainMenu();
            ((MainActivity) getActivity()).showHomeFragment();

        } else
            getActivity().finish();
    }

    /**
     * Builds an "smsto:" URI for the recipient and passes the text in the "sms_body" extra that
     * messaging apps read. ACTION_SENDTO only opens a prefilled message, so the user still has to
     * press send.
     */
    private void sendConfirmationSms(DOBPendingSubscriptionMOResult result) {
        String uriText =
                "smsto:" + result.getSMSTo();
        Uri uri = Uri.parse(uriText);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra("sms_body", result.getSMSBody());
        try {
            // Started on the activity rather than the fragment, so the result for request code
            // 2200 is delivered to the activity's onActivityResult, not to this fragment.
            getActivity().startActivityForResult(sendIntent, 2200);
        } catch (ActivityNotFoundException e) {
            // When no app handles ACTION_SENDTO, a long toast gives the body and recipient so the
            // user can send the message by hand.
            Toast.makeText(getActivity(), "No messaging app found. Please send \"" + result.getSMSBody()
                    + "\" to " + result.getSMSTo(), Toast.LENGTH_LONG).show();
        }
    }
    /*
         * Action Bar Options and Settings
         */
    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        // The title comes from the TAG_DOB_VERIFY_NUMBER_MO string resource.
        return getString(R.string.TAG_DOB_VERIFY_NUMBER_MO);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is wrapped in the base class's loading container, and the field lookups below
        // search inside it.
        View rootView = withLoadingView(inflater, R.layout.fragment_dob_verify_number_mo, R.color.dark_background);

        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        numberField = (EditText) rootView.findViewById(R.id.tx_number);
        prefixField = (EditText) rootView.findViewById(R.id.tx_prefix);
        progressView = (FrameLayout) rootView.findViewById(R.id.mprogress);
        continueButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Content is shown immediately because nothing loads when the screen opens.
        loadingView.setLoading(false);
        showContentView();
        setPlayer();

        priceListId = getArguments().getString("priceListID");
        prefix = getArguments().getString("PrefixX");
        sampleNumber = getArguments().getString("SampleNumber");

        // A null or blank prefix hides the field, but setText still runs, so whatever prefix
        // arrived is still read and sent in requestMoSubscriptionInfo.
        if (prefixField != null && (prefix == null || prefix.trim().isEmpty()))
            prefixField.setVisibility(View.GONE);

        prefixField.setText(prefix);
        // The sample number is only a hint and is never submitted.
        numberField.setHint(sampleNumber);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoadingViewHide() {
        // Cancels the current request when the loading view is hidden.
        if (client != null)
            client.cancelAllRequests(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a request that is still running so its callbacks do not reach a destroyed
        // fragment.
        if (client != null)
            client.cancelAllRequests(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is also closed on pause, for example when the messaging app or the next
        // screen takes over.
        AppUtils.hideKeyboard(getActivity());
    }

    /*
     * Views and Clicks
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_continue:
                // Only emptiness after trimming is checked; the number's format is left to the
                // server.
                if (TextUtils.isEmpty(numberField.getText().toString().trim())) {
                    Toast.makeText(getActivity(), getString(R.string.enter_number), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        requestMoSubscriptionInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
