/*
 * First step of a subscription: it takes a phone number, with an optional fixed prefix, and asks
 * the server to validate it for a price list. newInstance packs the price list ID, prefix, sample
 * number and subscription type into the arguments, and onActivityCreated unpacks them to set up
 * the prefix field and the hint. On continue, requestValidateNumber posts the prefix, number and
 * price list ID. When the server marks the number correct, the number is saved in
 * SecurePreferences and DobVerifyPinFragment replaces this screen on the back stack, receiving the
 * pending result, the full number and the subscription type. The client field lets
 * onLoadingViewHide and onDestroy cancel the request.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.DOB.DOBPendingSubscriptionResult;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.DOBRequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.utilities.AppUtils;

import java.lang.reflect.Type;

import org.json.JSONException;

public class DobVerifyNumberFragment extends BaseFragment implements View.OnClickListener {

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
     * These four fields are copied from the arguments in onActivityCreated and are null or 0
     * before that runs.
     */
    private String priceListId;
    private String prefix;
    private String sampleNumber;
    /**
     * This screen does not use the value itself; it is passed on unchanged to
     * DobVerifyPinFragment.
     */
    private int subscriptionType;

    /**
     * The keys, including the "PrefixX" spelling, must match the ones read in onActivityCreated.
     */
    public static DobVerifyNumberFragment newInstance(String priceListId, String prefix, String sampleSubNumber,
                                                      int subscriptionType) {
        DobVerifyNumberFragment dobVerifyNumberFragment = new DobVerifyNumberFragment();
        Bundle bundle = new Bundle();
        bundle.putString("priceListID", priceListId);
        bundle.putString("SampleNumber", sampleSubNumber);
        bundle.putString("PrefixX", prefix);
        bundle.putInt("SubscriptionType", subscriptionType);
        dobVerifyNumberFragment.setArguments(bundle);

        return dobVerifyNumberFragment;
    }

    /**
     * Sends the prefix text untrimmed and the number trimmed, and parses the reply into
     * DOBPendingSubscriptionResult. onClick catches and logs any exception.
     */
    private void requestValidateNumber() throws JSONException {
        client = new MyHttpClient();

        AppUtils.hideKeyboard(getActivity());
        //noinspection ConstantConditions
        RequestModel requestModel =
                new DOBRequestDataProvider(getActivity()).ValidateNumber(prefixField.getText().toString(),
                        numberField.getText().toString().trim(), priceListId);
        // The TypeToken subclass keeps the generic type
        // ServerResponse<DOBPendingSubscriptionResult> at runtime for deserialization.
        Type responseType = new TypeToken<ServerResponse<DOBPendingSubscriptionResult>>() {
        }.getType();

        //noinspection unchecked
        client.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<DOBPendingSubscriptionResult>(responseType) {

            @Override
            public void onServerSuccess(DOBPendingSubscriptionResult subscriptionResult, String message) {
                // A null result ends the callback with no toast and no navigation.
                if (subscriptionResult != null) {
                    try {
                        // Only a correct number moves the flow forward; otherwise the server
                        // message is shown and the user stays on this screen.
                        if (subscriptionResult.isCorrectMSISDN()) { //msisdn is correct, save it as the last valid number

                            //Saving the last valid number
                            SecurePreferences.getInstance(getActivity()).put("LAST_DOB_NUMBER_VALID",
                                    numberField.getText().toString().trim());

                            // Replacing into R.id.container and adding to the back stack lets Back
                            // return here with the fields intact. The full number passed on is the
                            // prefix text followed by the trimmed number; for example, prefix "+1"
                            // and number " 5550100 " give "+15550100".
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.container,
                                    DobVerifyPinFragment.newInstance(subscriptionResult, prefixField.getText().toString() + numberField.getText().toString().trim(), subscriptionType));
                            transaction.addToBackStack(getString(R.string.TAG_DOB_VERIFY_PIN));
                            transaction.commit();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Exceptions during navigation are logged; one example is the
                        // IllegalStateException commit throws once the activity has saved its
                        // state.
                        e.printStackTrace();

                    }
                }
            }

            @Override
            public void onServerFailure(String error) {
                // The null check covers a callback that arrives after the fragment has been
                // detached from its activity.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectivityError(String error) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataError(String error) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                // Exceptions are logged so that a missing view cannot crash the network callback.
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
                // Reverses onStart whether or not the request succeeded, with the same exception
                // guard.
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
        return true;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        // The title comes from the TAG_DOB_VERIFY_NUMBER string resource.
        return getString(R.string.TAG_DOB_VERIFY_NUMBER);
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
        View rootView = withLoadingView(inflater, R.layout.fragment_dob_verify_number, R.color.dark_background);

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
        subscriptionType = getArguments().getInt("SubscriptionType");

        // Hides the prefix field when the prefix is null or blank. setText still runs afterwards,
        // so the hidden field's text is whatever prefix arrived, and requestValidateNumber still
        // reads and sends it.
        if (prefixField != null && (prefix == null || prefix.trim().isEmpty()))
            prefixField.setVisibility(View.GONE);

        prefixField.setText(prefix);
        // The sample number only appears as a hint, so it is never part of the submitted text.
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

    /*
     * Views and Clicks
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_continue:
                // Only emptiness after trimming is checked here; the server decides whether the
                // format is valid.
                if (TextUtils.isEmpty(numberField.getText().toString().trim())) {
                    Toast.makeText(getActivity(), getString(R.string.enter_number), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        requestValidateNumber();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
