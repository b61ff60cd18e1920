/*
 * Shows the image at the path in the "image_file_path" extra in a free-form crop view. When the
 * user taps done, it writes the cropped area as JPEG bytes to a new file under the public
 * Downloads directory. That file's path goes to PreviewImageActivity under request code 1001. Only
 * when the preview returns RESULT_OK is its result intent passed through unchanged as this
 * screen's result, and the screen closed. Cancel and the home button finish without setting a
 * result.
 */
package fm.nassifzeytoun.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.core.common_resources.BaseActivity;
import com.edmodo.cropper.CropImageView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.utilities.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lets the user crop the image whose path arrives in the "image_file_path" extra, then has
 * PreviewImageActivity add a caption, and returns its "image_file_path" and "image_caption".
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
    private TextView cancelButton, doneButton;
    private CropImageView cropImageView;
    /**
     * Read once from the launching intent in onCreate; it stays null when no extras were supplied,
     * and then saveCroppedImage does nothing.
     */
    private String imagePath;
    private RelativeLayout progressLayout;
    Bitmap croppedBitmap;

    /**
     * Creates a new empty file inside the subdirectory named by parent under the public Downloads
     * directory, creating that directory chain first if needed. The name starts with a
     * yyyyMMdd_HHmmss timestamp, and createTempFile adds random characters before the suffix, so
     * two saves within the same second still get distinct files.
     */
    public static File createOutputFile(String parent, String suffix) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp;
        File outputDir = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // this is only available from FROYO
            outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), parent);
        }
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                suffix,         /* suffix */
                outputDir      /* directory */
        );
        if (!image.exists())
            image.mkdirs();

        return image;
    }

    private void showImage(String imagePath) {
        // Decodes the whole file at full size; a path BitmapFactory cannot decode yields a null
        // bitmap for the crop view.
        Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);
        cropImageView.setImageBitmap(myBitmap);
    }

    /**
     * Does nothing when no path was supplied. Otherwise it writes the crop to a new file and opens
     * the caption screen on it.
     */
    private void saveCroppedImage() {
        if (imagePath != null) {
            progressLayout.setVisibility(View.VISIBLE);
            try {
                // The first argument becomes a directory path under Downloads, while the file
                // itself gets a timestamped name ending in the given suffix.
                File outFile = createOutputFile("Demo_Artist/Profile/profile.jpg", ".png");
                String mcurrentPhotoPath = outFile.getAbsolutePath();
                String destinationPath = mcurrentPhotoPath;
                // The crop is compressed to JPEG at quality 90 into memory first, so the output
                // file is opened only once all bytes are ready.
                croppedBitmap = cropImageView.getCroppedImage();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                byte[] byteArray = stream.toByteArray();


                try (FileOutputStream outStream = new FileOutputStream(destinationPath)) {
                    outStream.write(byteArray);
                    outStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Rethrowing hands the failure to the outer catch, which shows the error toast
                    // and skips starting the preview, so a file whose write failed is never passed
                    // on.
                    throw e;
                }


                Intent preview = new Intent(this, PreviewImageActivity.class);
                preview.putExtra("image_file_path", destinationPath);
                // 1001 is the code onActivityResult matches; the preview's result intent carries
                // the path and the caption back.
                startActivityForResult(preview, 1001);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.error_exception), Toast.LENGTH_SHORT).show();
            }
            progressLayout.setVisibility(View.GONE);
        }
    }

    private void disableFixedAspectRatio() {
        // Lets the user drag the crop rectangle to any width-to-height ratio.
        cropImageView.setFixedAspectRatio(false);
    }

    @Override
    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public String getScreenName() {
        // Returns "2" when AppUtils.isAlternateLanguage reports true for this context, otherwise
        // "1"; LoginActivity, PreviewImageActivity and ReportCommentActivity compute the same
        // value.
        String code = "1";
        if (AppUtils.isAlternateLanguage(this)) {
            code = "2";
        }
        return code;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the preview closes this screen; if the user leaves the preview
        // through home, this crop screen stays open for another try.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                // The preview's intent is forwarded as is, so the caller reads "image_file_path"
                // and "image_caption" from it.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_done:
                saveCroppedImage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        doneButton = (TextView) findViewById(R.id.tv_done);
        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);

        // Must run after cropImageView has been looked up, since it calls into that view.
        disableFixedAspectRatio();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                imagePath = b.getString("image_file_path");
                showImage(imagePath);
            }
        }


        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The home button closes the screen without a result, the same as cancel, and the item
            // still goes on to the superclass.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
