/*
 * Collects a reason and a description for reporting the comment whose ID arrives in the
 * "commentID" extra, and posts them to the server as JSON. submitReport builds the request through
 * RequestDataProvider and sends it with MyHttpClient. A ServerResponseHandler typed to a Boolean
 * reply shows loading while the call runs and then toasts the server's message. The screen closes
 * only when the server's success reply is true, or when the user cancels.
 */
package fm.nassifzeytoun.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.utilities.AppUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;

import org.json.JSONException;

public class ReportCommentActivity extends BaseActivity implements View.OnClickListener {
    private EditText descriptionEditText, reasonEditText;
    private Button submitButton, cancelButton;
    private MyHttpClient httpClient;
    /**
     * Read from the launching intent on each call; returns null when the extra is absent.
     */
    private String getCommentId() {
        return getIntent().getStringExtra("commentID");
    }
    @Override
    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public String getScreenName() {
        String code = "1";
        if (AppUtils.isAlternateLanguage(this)) {
            code = "2";
        }
        return code;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Both fields must be non-empty, checked without trimming, so a field holding only
                // spaces passes.
                if (reasonEditText.getText().toString().isEmpty() || descriptionEditText.getText().toString().isEmpty()) {
                    Toast.makeText(this, getString(R.string.Field_required), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        AppUtils.hideKeyboard(this);
                        // A JSONException from building the request is only logged, and in that
                        // case no request is sent.
                        submitReport(getCommentId(), reasonEditText.getText().toString(), descriptionEditText.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btnCancel:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes first in
        // onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_comment);
        descriptionEditText = (EditText) findViewById(R.id.description);
        reasonEditText = (EditText) findViewById(R.id.reason);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
    public void submitReport(String commentId, String reason, String description) throws JSONException {
        // A new client is created for each submission and kept in the field.
        httpClient = new MyHttpClient();
        RequestDataProvider requestDataProvider = new RequestDataProvider(this);
        RequestModel model = requestDataProvider.reportComment(commentId, reason, description);
        // The anonymous TypeToken subclass keeps the generic type ServerResponse<Boolean>, which
        // the handler needs to parse the reply.
        Type type = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();
        httpClient.post(this, model.getUrl(), model.getEntity(), "application/json", new ServerResponseHandler<Boolean>(type) {
            @Override
            public void onStart() {
                super.onStart();
                // onStart and onFinish pair the loading indicator around the request.
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }

            @Override
            public void onServerSuccess(Boolean response, String message) {
                Toast.makeText(ReportCommentActivity.this, message, Toast.LENGTH_SHORT).show();
                // A success reply of false still shows its message but keeps the screen open with
                // the form filled in.
                if (response)
                    finish();
            }

            @Override
            public void onServerFailure(String message) {
                // Server failures, data errors and connectivity errors all just show their message
                // and leave the form as it was.
                Toast.makeText(ReportCommentActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataError(String message) {
                Toast.makeText(ReportCommentActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectivityError(String message) {
                Toast.makeText(ReportCommentActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
