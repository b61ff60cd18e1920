/*
 * Base for the chat screens. It launches the camera, media, audio, document and contact pickers
 * and reads the location, then turns what comes back into OnCreateMediaCallBack calls in
 * onActivityResult. Picked content is copied into new ChatMedia files. mediaFileTemp holds the
 * capture target while the other activity runs, and it is saved in instance state so the result
 * still finds it after recreation. Static helpers format chat times, work out MIME types,
 * extensions and icons, and open documents through the FileProvider.
 */
package fm.nassifzeytoun.chat.media;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.Methods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the chat screens: starts the camera and pickers and hands what they return to the
 * {@link OnCreateMediaCallBack} methods; also formats chat times and opens documents.
 */
public abstract class MediaActivity extends AppCompatActivity implements OnCreateMediaCallBack {

    /**
     * Relative folder, with a trailing slash, passed to Methods.createMediaFile.
     * ViewHolderAudioLeft also uses it for downloaded audio under the external DCIM files
     * directory.
     */
    public static final String folderPath = "ChatMedia/";
    public static final String THUMB_FILE = "ChatMedia/Thumbs/";
    public static final String TEMP_MEDIA_FILE_PATH = "Temp/";
    /**
     * FileProvider.getUriForFile needs this authority to match a provider declared in the app
     * manifest.
     */
    private static final String FILE_PROVIDER = "fm.nassifzeytoun.provider";
    /**
     * Each request code selects the branch in onActivityResult. REQUEST_LOCATION is used as the
     * permission request code.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 101, REQUEST_VIDEO_CAPTURE = 102, REQUEST_IMAGE_PICK = 103,
            REQUEST_AUDIO_PICK = 104, REQUEST_DOCUMENT_PICK = 105, REQUEST_CONTACT_PICK = 106, REQUEST_LOCATION = 107;

    protected File mediaFileTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture target saved in onSaveInstanceState, so a capture result can still
        // be handled after the activity is recreated.
        if (savedInstanceState != null && savedInstanceState.getString("mediaFileTemp") != null)
            mediaFileTemp = new File(savedInstanceState.getString("mediaFileTemp"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mediaFileTemp != null)
            outState.putString("mediaFileTemp", mediaFileTemp.getPath());
    }

    public static String getTimeString(long millis) {
        // Uses the 24-hour clock, for example "14:05".
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    public static String getTimeInDay(long millis) {
        // Times from today return "Today". Other days give the full weekday name, day, short month
        // and year.
        if (DateUtils.isToday(millis))
            return "Today";
        return new SimpleDateFormat("EEEE, d MMM yyyy", Locale.getDefault()).format(new Date(millis));
    }

    public static String getRelativeString(long millis) {
        // The relative span has minute resolution, for example "5 minutes ago".
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String getMimeType(Context context, Uri uri) {
        // For a content URI, the resolver's type is used when it has one.
        if ("content".equals(uri.getScheme()) && context.getContentResolver().getType(uri) != null)
            return context.getContentResolver().getType(uri);
        // Otherwise the type comes from the lowercased extension in the URI string. It is null
        // when there is no extension or the extension is unknown.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase(Locale.ROOT));
    }

    /**
     * The file type kept with a document: the extension its MIME type stands for.
     */
    public static String getApplicationType(String mime) {
        // For example, "application/pdf" gives "pdf". A null or unknown MIME type gives "file".
        String ext = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        return ext == null ? "file" : ext;
    }

    public static int getIconForFile(String type) {
        if (type == null)
            return R.drawable.doc_other;
        // The match ignores case; doc, docx and txt all share the text icon.
        switch (type.toLowerCase(Locale.ROOT)) {
            case "pdf":
                return R.drawable.doc_pdf;
            case "doc":
            case "docx":
            case "txt":
                return R.drawable.doc_text;
            default:
                return R.drawable.doc_other;
        }
    }

    public static void openDocument(String path, String type, Context context) {
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
        String mime = getMimeType(context, Uri.fromFile(file));
        if (mime == null && type != null)
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        // The read grant lets the viewer open the provider URI. NEW_TASK allows a context that is
        // not an activity to start it.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime == null ? "*/*" : mime)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If no app can view the file, the error is logged and nothing opens.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startForResult(Intent intent, int request) {
        try {
            startActivityForResult(intent, request);
        } catch (ActivityNotFoundException e) {
            // A missing handler app is logged, and no result will arrive.
            e.printStackTrace();
        }
    }

    private void capture(String action, String ext, int request) {
        try {
            // The target file is created before launch so the camera app can write into it. An
            // IOException means nothing is launched.
            mediaFileTemp = Methods.createMediaFile(folderPath, ext);
            Intent intent = new Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, FILE_PROVIDER, mediaFileTemp))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startForResult(intent, request);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void takePicture() {
        capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", REQUEST_IMAGE_CAPTURE);
    }

    protected void TakeVideo() {
        capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", REQUEST_VIDEO_CAPTURE);
    }

    protected void chooseFromLibrary() {
        startForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"}), REQUEST_IMAGE_PICK);
    }

    protected void chooseAudio() {
        startForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), REQUEST_AUDIO_PICK);
    }

    protected void chooseDocuments() {
        startForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_DOCUMENT_PICK);
    }

    protected void retrieveContact() {
        startForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CONTACT_PICK);
    }

    protected void getLocation() {
        // Without permission, it asks and returns; onRequestPermissionsResult calls getLocation
        // again once access is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // Picks the newest last known fix across the enabled providers. With no fix,
        // onLocationCreated is not called.
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime()))
                location = last;
        }
        // The third argument is a static map image URL centered on the fix, at zoom 12 and 600x200
        // pixels.
        if (location != null)
            onLocationCreated(location.getLatitude(), location.getLongitude(), "https://maps.googleapis.com/maps/api/staticmap?center="
                    + location.getLatitude() + "," + location.getLongitude() + "&zoom=12&size=600x200");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and a denial does nothing.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            getLocation();
    }

    private File copyToMediaFile(Uri uri, String ext) throws IOException {
        // Copies the picked content into a new ChatMedia file; the try-with-resources closes both
        // streams.
        File file = Methods.createMediaFile(folderPath, ext);
        try (InputStream in = getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(file)) {
            Methods.copyStream(in, out);
        }
        return file;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result calls no callback and leaves mediaFileTemp as it was.
        if (resultCode != RESULT_OK)
            return;
        try {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    // The image path is the file the camera wrote to, and the second argument is
                    // empty.
                    onImageCreated(mediaFileTemp.getPath(), "");
                    break;
                case REQUEST_VIDEO_CAPTURE:
                    // Captured video is handed on as a provider URI, not as a path.
                    onVideoCreated(FileProvider.getUriForFile(this, FILE_PROVIDER, mediaFileTemp));
                    break;
                case REQUEST_IMAGE_PICK:
                    // A picked video is handed on as its URI. Anything else is treated as an image
                    // and copied to a .jpg file.
                    String mime = getMimeType(this, data.getData());
                    if (mime != null && mime.startsWith("video"))
                        onChoosingVideo(data.getData());
                    else
                        onImageCreated(copyToMediaFile(data.getData(), ".jpg").getPath(), "");
                    break;
                case REQUEST_AUDIO_PICK:
                    onChoosingAudio(data.getData());
                    break;
                case REQUEST_DOCUMENT_PICK:
                    // The extension comes from the MIME type, or "file" when it is unknown. The
                    // copy is kept in mediaFileTemp.
                    String type = getApplicationType(getMimeType(this, data.getData()));
                    mediaFileTemp = copyToMediaFile(data.getData(), "." + type);
                    onDocumentCreated(mediaFileTemp.getPath(), type);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
