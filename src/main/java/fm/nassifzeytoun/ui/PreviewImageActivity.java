/*
 * Displays the image at the "image_file_path" extra with Glide and a cross-fade, lets the user
 * type a caption, and on send returns RESULT_OK with the same path and the trimmed caption.
 * CropImageActivity opens this screen and forwards that result to its own caller. Leaving through
 * the home button sets no result, which the crop screen treats as a cancel.
 */
package fm.nassifzeytoun.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.selnenia.core.common_resources.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.utilities.AppUtils;

public class PreviewImageActivity extends BaseActivity implements View.OnClickListener {
    private String imagePath;
    private ImageView imageView;
    private ImageButton sendButton;
    private EditText captionEditText;
    private RelativeLayout progressLayout;

    /**
     * Does nothing while imagePath is null, so a screen opened without extras cannot send. The
     * caption is trimmed, so "  nice  " is returned as "nice", and a caption of only spaces
     * becomes an empty string.
     */
    private void returnResult() {
        if (imagePath != null) {
            Intent result = new Intent();
            Bundle b = new Bundle();
            b.putString("image_file_path", imagePath);
            b.putString("image_caption", captionEditText.getText().toString().trim());
            result.putExtras(b);
            progressLayout.setVisibility(View.GONE);
            setResult(RESULT_OK, result);
            finish();
        }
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                returnResult();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        imageView = (ImageView) findViewById(R.id.iv);
        sendButton = (ImageButton) findViewById(R.id.btn_send);
        captionEditText = (EditText) findViewById(R.id.et_caption);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                imagePath = b.getString("image_file_path");
                // Glide loads and decodes the file off the main thread and fades it into
                // imageView; the transition is set on the builder before into starts the load.
                RequestBuilder<Drawable> requestit = Glide.with(this).load(imagePath);
                requestit.transition(new DrawableTransitionOptions().crossFade());
                requestit.into(imageView);

            }
        }

        sendButton.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Finishing without setResult hands the caller RESULT_CANCELED.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
