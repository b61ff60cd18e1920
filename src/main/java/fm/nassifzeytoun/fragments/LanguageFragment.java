/*
 * Lets the user switch the app between Arabic and English. The choice is stored in
 * SecurePreferences under "LANGUAGE_ID", with "2" for Arabic and "1" for English. Tapping the
 * button for a language that is not already set stores its id and calls applyLanguage.
 * applyLanguage uploads the choice if the user is logged in, applies the matching locale to the
 * process and resources, and restarts the app from SplashActivity in a cleared task.
 * onActivityCreated marks the current language with a yellow button background.
 */
package fm.nassifzeytoun.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.ui.SplashActivity;

import java.lang.reflect.Type;
import java.util.Locale;

import org.json.JSONException;

public class LanguageFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Assigned in onCreateView and styled in onActivityCreated, which runs later.
     */
    private Button arabicButton, englishButton;

    public LanguageFragment() {
    }

    public static LanguageFragment newInstance() {
        return new LanguageFragment();
    }

    /**
     * The upload is started first, while getActivity() is still valid, because the request is
     * built from it. The post is asynchronous and its result is ignored, so the restart does not
     * wait for it.
     */
    private void applyLanguage() {
        //if User is signed in Then store in remote database
        if (UserInfo.isUserLoggedin(getActivity()))
            try {
                syncLanguage();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // Any stored value other than "1" or "2" leaves lang null. The locale is then left
        // unchanged, but the app still restarts.
        String lang = null;
        if (SecurePreferences.getInstance(getActivity()).getString("LANGUAGE_ID").equals("" + 2))
            lang = "ar";
        else if (SecurePreferences.getInstance(getActivity()).getString("LANGUAGE_ID").equals("" + 1))
            lang = "en";
        if (lang != null) {
            // Locale.setDefault changes the process-wide default. updateConfiguration updates the
            // base context's resources, and setLayoutDirection makes Arabic lay out right to left.
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            android.content.res.Configuration config = new android.content.res.Configuration();
            config.locale = myLocale;
            config.locale = myLocale;
            config.setLayoutDirection(myLocale);
            getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        }

        // Restart app
        Intent i = new Intent(getActivity(), SplashActivity.class);
        // With CLEAR_TASK and NEW_TASK together, the current task is cleared and SplashActivity
        // starts fresh as its root, so screens are rebuilt under the new locale.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().finish();
        startActivity(i);

    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions options) {
        super.enableActionBarHome(options);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
        // The toolbar title is set only when the host is MainActivity.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setToolbarTitle(setActionBarTitle(this));

        // Both buttons keep the same text colour; only the background marks the current language
        // in yellow. If neither id matches, the layout's default styling stays.
        if (SecurePreferences.getInstance(getActivity()).getString("LANGUAGE_ID").equals("" + 2)) {

            arabicButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
			arabicButton.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_yellow));


            englishButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
			englishButton.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_white));
        } else if (SecurePreferences.getInstance(getActivity()).getString("LANGUAGE_ID").equals("" + 1)) {
            arabicButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
			arabicButton.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_white));

            englishButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
			englishButton.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_yellow));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_arabic:
                // Tapping the language already in use does nothing, so no restart happens.
                if (!SecurePreferences.getInstance(getActivity()).getString("LANGUAGE_ID").equals("" + 2)) {
                    SecurePreferences.getInstance(getActivity()).put("LANGUAGE_ID", "2");
                    applyLanguage();
                }
                break;

            case R.id.btn_english:
                if (!SecurePreferences.getInstance(getActivity()).getString("LANGUAGE_ID").equals("" + 1)) {
                    SecurePreferences.getInstance(getActivity()).put("LANGUAGE_ID", "1");
                    applyLanguage();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Use this instead of inflate to use our default loading view
        View rootView = withLoadingView(inflater, R.layout.fragment_language, R.color.dark_background);

        // Initialize the views
        arabicButton = rootView.findViewById(R.id.btn_arabic);
        englishButton = rootView.findViewById(R.id.btn_english);

        // Setting the click listeners
        arabicButton.setOnClickListener(this);
        englishButton.setOnClickListener(this);

        return rootView;
    }

    /**
     * Upload language
     */
    public void syncLanguage() throws JSONException {
        AsyncHttpClient client = new MyHttpClient();
        RequestModel model = new RequestDataProvider(getActivity()).setLanguage();
        // The anonymous TypeToken subclass keeps the generic type ServerResponse<Boolean>, which
        // type erasure would otherwise lose, so the handler can parse the response into it.
        Type type = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();

        ServerResponseHandler<Boolean> handler = new ServerResponseHandler<Boolean>(type) {

            @Override
            public void onConnectivityError(String message) {
            }

            @Override
            public void onServerFailure(String message) {
            }

            @Override
            public void onDataError(String message) {
            }

            @Override
            public void onServerSuccess(Boolean response, String message) {
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }

            @Override
            public void onStart() {
                super.onStart();
            }

        };
        client.post(getActivity(), model.getUrl(), model.getEntity(), "application/json",
                handler);
    }


    @Override
    public String setActionBarTitle(ActionBarOptions options) {
        super.setActionBarTitle(options);
        return getString(R.string.choose_language);
    }

    @Override
    public boolean showActionBar(ActionBarOptions options) {
        super.showActionBar(options);
        return true;
    }
}
