/*
 * Submits a promotion code to the server in one call and leaves the screen when the server accepts
 * it. onClick rejects a blank field, then submitPromotionCode posts the code and reads a Boolean
 * result. The server message is always toasted, and only an accepted result pops the back stack.
 * One client is kept for the fragment's life and is cancelled when the fragment is destroyed or
 * the loading view is hidden. The progress overlay is shown and hidden around each request.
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

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.DOBRequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.utilities.AppUtils;

import java.lang.reflect.Type;

import org.json.JSONException;

public class PromotionCodeFragment extends BaseFragment implements View.OnClickListener {

    private Button promotionButton;
    private EditText promotionField;
    /**
     * The client is created lazily in submitPromotionCode and then kept, so cancellation in
     * onDestroy and onLoadingViewHide reaches every request made through it.
     */
    private MyHttpClient httpClient;
    private FrameLayout progressLayout;

    /**
     * The client is created on the first submission and reused afterwards. The code is sent untrimmed, although the
     * empty check in onClick trims it.
     */
    private void submitPromotionCode() throws JSONException {
        if (httpClient == null) {
            httpClient = new MyHttpClient();
        }
        AppUtils.hideKeyboard(getActivity());
        RequestModel rm = new DOBRequestDataProvider(getActivity()).SubscribeWithPromotionCode(promotionField.getText().toString());
        // The body is parsed as ServerResponse of Boolean, and that Boolean is the accepted flag
        // passed to onServerSuccess.
        Type type = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();
        httpClient.post(getActivity(), rm.getUrl(), rm.getEntity(), "application/json", new ServerResponseHandler<Boolean>(type) {

            // Server, connectivity and data errors show nothing. Only onFinish clears the loading
            // state.
            @Override
            public void onServerFailure(String content) {

            }

            @Override
            public void onServerSuccess(Boolean accepted, String ErrorMessage) {
                // The server's message is toasted whether the result is true or false. Only true
                // goes back to the previous screen.
                Toast.makeText(getActivity(), ErrorMessage, Toast.LENGTH_SHORT).show();
                if (accepted) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }

            @Override
            public void onConnectivityError(String content) {

            }

            @Override
            public void onDataError(String content) {

            }

            // onStart and onFinish bracket each request, showing and then hiding the loading state
            // and the progress overlay. An exception is printed, not thrown.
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
     * No arguments are needed, unlike the number-and-PIN page.
     */
    public static PromotionCodeFragment newInstance() {
        return new PromotionCodeFragment();

    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Content is shown straight away, since nothing is loaded before input.
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_validate) {
            // Example: "  " trims to empty and gets the prompt toast. " AB12 " passes and is sent
            // with its spaces.
            if (TextUtils.isEmpty(promotionField.getText().toString().trim())) {
                Toast.makeText(getActivity(), getString(R.string.enter_promotional_code), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    submitPromotionCode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = withLoadingView(inflater, R.layout.fragment_dob_promotion_code, R
                .color.dark_background);
        // The layout's button uses the id btn_validate, which is the id onClick checks.
        promotionButton = (Button) view.findViewById(R.id.btn_validate);
        promotionField = (EditText) view.findViewById(R.id.tx_promotional);
        progressLayout = (FrameLayout) view.findViewById(R.id.mprogress);
        promotionButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is null until the first submission, hence the check.
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
    }

    @Override
    public void onLoadingViewHide() {
        if (httpClient != null) {
            // Hiding the loading view cancels requests through the same client as onDestroy.
            httpClient.cancelAllRequests(true);
        }
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        // The title matches this page's tab label in ActivationCodeFragment.
        return getString(R.string.activation_code_fragment_promotion_code);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }
}
