/*
 * Edits the signed-in user's profile: fills the form from the application's cached profile, lets
 * the user pick a birth date and replace the photo, and posts the changes to the server. The photo
 * path runs from a click on the image, to a Gallery or Camera button that records pickSource, to
 * the permission checks, to the picker or camera, then through the square crop to a scaled file
 * whose path is kept in imagePath. Save sends the form fields with imagePath through
 * updateProfile, and on success removes this fragment and asks MainActivity to refresh its user
 * data. The HTTP client is kept in a field so that destroying the fragment or hiding the loading
 * view can cancel the upload.
 */
package fm.nassifzeytoun.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.StringSpinnerAdapter;
import fm.nassifzeytoun.chat.media.SnackS;
import fm.nassifzeytoun.chat.provider.InternalStorageContentProvider;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.ImageUtils2;
import fm.nassifzeytoun.utilities.PermissionPrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Form screen whose layout comes from withLoadingView; the loading overlay is turned off in
 * onActivityCreated and turned back on only while an update request runs.
 */
public class EditProfileFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rootLayout;
    private TextView displayNameLabel,
            emailLabel, phoneLabel;
    private Button saveButton, cancelButton;
    private TextView cameraButton, galleryButton;
    private EditText displayNameField, emailField, birthDateField, phoneField;
    private Spinner genderSpinner;
    private MyHttpClient httpClient;
    private ImageView profileImage;
    private LinearLayout photoOptionsLayout;
    /**
     * 100 for gallery or 101 for camera; it is set by onClick before the permission flow starts,
     * and matches the request code used for that source's activity result.
     */
    private int pickSource;
    private Profile profile;
    /**
     * Path of the final scaled photo, or null when none was chosen or decoding failed; a null
     * value makes updateProfile send no image file.
     */
    private String imagePath = null;
    private Uri photoUri = null;
    private CalendarDatePickerDialogFragment birthDatePicker;
    /**
     * Temporary output of the crop step; it is deleted once the scaled copy at imagePath has been
     * written.
     */
    private String cropPath;
    /**
     * Where the camera app is told to write its photo; onActivityResult reads it back as the crop
     * source for request 101.
     */
    Uri cameraUri = null;

    /**
     * Opens the chosen image source only when both storage and camera permission are held, and
     * returns true in that case. Otherwise it asks for one permission per call, camera first
     * (request 4) and then storage (request 2). onRequestPermissionsResult calls this method again
     * after each grant, so a user missing both goes through two prompts before the source opens.
     */
    private boolean ensurePhotoPermissions() {
        if (PermissionPrefs.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                PermissionPrefs.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
            openImageSource();
            return true;
        } else {

            if (!PermissionPrefs.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                PermissionPrefs.requestPermissionWithRationale(getActivity(), Manifest.permission.CAMERA,
                        getString(R.string.CAMERA), 4);

            } else if (!PermissionPrefs.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionPrefs.requestPermissionWithRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        getString(R.string.WRITE_EXTERNAL_STORAGE), 2);
            }
        }
        return false;
    }

    public EditProfileFragment() {
        // Required empty public constructor
    }

    public static EditProfileFragment newInstance() {
        EditProfileFragment fragment = new EditProfileFragment();
        return fragment;
    }

    /**
     * Starts the system picker for a single image from external media; the result comes back to
     * onActivityResult with request code 100.
     */
    private void pickFromGallery() {
        //Create an Intent with action as ACTION_PICK
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Sets the type as image/*. This ensures only components of type image are selected
            intent.setType("image/*");
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any pickSource other than 101, including the default 0, falls through to the gallery.
     */
    private void openImageSource() {

        if (pickSource == 101) {
            takePhoto();
        } else {
            pickFromGallery();
        }
    }

    /**
     * Builds the date dialog once and reuses it; the preselected date is today as of that first
     * call. The upper limit is reset to the current day on every call, so a future birth date
     * can't be chosen even if the screen stays open past midnight.
     */
    private void showBirthDatePicker() {
        if (birthDatePicker == null) {
            final Calendar calendar = Calendar.getInstance();
            birthDatePicker = new CalendarDatePickerDialogFragment();
            birthDatePicker.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                @Override
                public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                    // The picker reports a zero-based month; for example year 1990, monthOfYear 2
                    // and day 5 give month 3 and the text "05-03-1990" (day-month-year).
                    int month = monthOfYear + 1;
                    // A fixed English locale keeps the digits ASCII whatever the device language,
                    // so the server always receives the same format.
                    Locale locale = Locale.ENGLISH;
                    String date = String.format(locale, "%02d", dayOfMonth) + "-"
                            + String.format(locale, "%02d", month) + "-"
                            + String.format(locale, "%d", year);
                    birthDateField.setText(date);
                    dialog.dismiss();
                    emailField.requestFocus();
                }
            });
            birthDatePicker.setFirstDayOfWeek(1);
            birthDatePicker.setPreselectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        birthDatePicker.setDateRange(null, new MonthAdapter.CalendarDay(Calendar.getInstance().getTimeInMillis()));

        // Any earlier dialog under the same tag is dismissed first so that two pickers can't be
        // stacked in the child fragment manager.
        if (!birthDatePicker.isVisible()) {
            Fragment prev = getChildFragmentManager().findFragmentByTag("FRAG_TIME_PICKER");
            if (prev != null) {
                DialogFragment df = (DialogFragment) prev;
                df.dismiss();
            }
            birthDatePicker.show(getChildFragmentManager(), "FRAG_TIME_PICKER");
        }
    }

    /**
     * Returns true right away below API 23, where permissions are granted at install time. From
     * API 23 it needs write storage, read storage and camera together; if any is missing it shows
     * a storage hint when the system says one is due, requests all three under code 18 through the
     * activity, and returns false so the caller stops.
     */
    public boolean checkStoragePermissions(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                Activity activity = (AppCompatActivity) context;
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    SnackS.snackInfoLarge(activity, context.getResources().getString(R.string.permission_storage));
                }
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 18);
                return false;
            }
        }
    }

    /**
     * Sends the form in one POST. A new client is created on each call, so the field always holds
     * the latest request for cancelling. An image path becomes a File only when present; null
     * means no photo is attached. The response body is parsed as a ServerResponse holding a
     * Boolean, and the callbacks below run the loading view and the screen exit.
     */
    public void updateProfile(String displayName, String email,
                              String gender, String birthDate, String image, String phone) throws UnsupportedEncodingException, FileNotFoundException, JSONException {

        httpClient = new MyHttpClient();
        // 5 * 60 * 1000 = 300000 ms, a five-minute limit that leaves room for a photo upload.
        httpClient.setTimeout(5 * 60 * 1000);

        RequestDataProvider provider = new RequestDataProvider(getActivity());
        RequestParams params = provider.editProfile(displayName, email,
                gender, birthDate, image != null ? new File(image) : null, phone);

        final String dataURL = getString(R.string.api_upload_base_url) + getString(R.string.api_edit_profile);

        Type dataType = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();
        httpClient.post(dataURL, params, new ServerResponseHandler<Boolean>(dataType) {
            @Override
            public void onServerSuccess(Boolean response, String msg) {
                // The reply can arrive after the fragment has been detached; without an activity
                // there is no manager to leave through and no context for the toast.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Removing this fragment and then popping the back stack takes the user back to
                // the screen that opened the editor.
                ft.remove(EditProfileFragment.this);
                ft.commit();
                fragmentManager.popBackStack();
                try {
                    // The activity refreshes its copy of the user only when it is a MainActivity;
                    // other hosts just close the editor.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).refreshUserData();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectivityError(final String msg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServerFailure(final String msg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataError(String msg) {

                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                try {
                    if (getActivity() != null)
                        dismissLoading();
                } catch (java.lang.IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Launches the camera only after checkStoragePermissions agrees; otherwise it returns and the
     * user has to tap again once the permissions are granted.
     */
    public void takePhoto() {
        if (!checkStoragePermissions(getActivity())) {
            return;
        }

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {

            String extBaseDir = Environment.getExternalStorageState();
            // Fixed file name, so each new capture replaces the previous one before it is cropped.
            File file = new File(Environment.getExternalStorageDirectory().getPath(), "Sample_Artist/Profile/profile.jpg");
            if (extBaseDir.equals(Environment.MEDIA_MOUNTED)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cameraUri = FileProvider.getUriForFile(getActivity(),
                            ApplicationContext.getInstance().getPackageName() + ".provider",
                            file);
                } else {
                    cameraUri = Uri.fromFile(file);
                }
            } else {
                // With external storage unmounted, the camera writes into the app's internal
                // content provider instead.
                cameraUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.putExtra("return-data", true);

            startActivityForResult(intent, 101);
        } catch (ActivityNotFoundException e) {
            Log.d("crop", "cannot take picture", e);
        } catch (Exception e) {
            Log.d("crop", "11cannot take picture", e);
            e.printStackTrace();
        }
    }


    @Override
    public boolean enableActionBarHome(ActionBarOptions actionbarOptions) {
        super.enableActionBarHome(actionbarOptions);

        return true;


    }


    @Override
    public String setActionBarTitle(ActionBarOptions actionbarOptions) {
        super.setActionBarTitle(actionbarOptions);

        return getString(R.string.TAG_EDIT_PROFILE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The form needs no data fetch before showing, so the loading state is cleared at once.
        loadingView.setLoading(false);
        showContentView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {

                String realPath = ImageUtils2.getRealPathFromUri(getActivity(), data.getData());
                // The current time in milliseconds in the name keeps each crop output distinct
                // from earlier ones.
                cropPath = AppUtils.getProfileImageDir() + System.currentTimeMillis() + ".jpg";

                startActivityForResult(Crop.of(Uri.parse("file:///" + realPath), Uri.parse("file:///" + cropPath)).asSquare().getIntent(getActivity()), Crop.REQUEST_CROP);
            } else if (requestCode == 101) {
                if (cameraUri != null) {
                    cropPath = AppUtils.getProfileImageDir() + System.currentTimeMillis() + ".jpg";
                    startActivityForResult(Crop.of(cameraUri, Uri.parse("file:///" + cropPath)).asSquare().getIntent(getActivity()), Crop.REQUEST_CROP);
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                if (getActivity() == null)
                    return;
                // The scaled copy gets its own timestamped name, so cropPath can be deleted
                // afterwards without touching the image that will be uploaded.
                imagePath = AppUtils.getProfileImageDir() + "profile" + System.currentTimeMillis() + ".jpg";
                ImageUtils2.scaleAndSaveImage(getActivity(), cropPath, imagePath);
                Bitmap bitmapimg = ImageUtils2.decodeBitmap(imagePath);
                // When decoding fails, imagePath is cleared so Save won't upload a broken file;
                // the image view is still given the null bitmap.
                if (bitmapimg == null) imagePath = null;
                profileImage.setImageBitmap(bitmapimg);
                if (photoUri != null)
                    AppUtils.deleteFile(photoUri.getPath());
                if (cropPath != null)
                    AppUtils.deleteFile(cropPath);
            }
        }
    }

    /**
     * Central click handler for the form. Save requires only a non-blank display name; the other
     * fields are sent as typed. Gallery and Camera record the source before the permission flow,
     * because that flow can finish later in onRequestPermissionsResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                if (displayNameField.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.fill_required_fields), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        updateProfile(displayNameField.getText().toString(),
                                emailField.getText().toString(), String.valueOf(genderSpinner.getSelectedItemPosition()),
                                birthDateField.getText().toString(), imagePath, phoneField.getText().toString());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btnCancel:
                getActivity().onBackPressed();
                break;
            case R.id.btnGallery:
                pickSource = 100;
                ensurePhotoPermissions();
                break;
            case R.id.btnCamera:
                pickSource = 101;
                ensurePhotoPermissions();
                break;
            case R.id.profile_image:
                // Tapping the photo only reveals the Gallery and Camera choices; nothing in this
                // class hides them again.
                photoOptionsLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.birthDate:
                showBirthDatePicker();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_my_profile, menu);
    }

    /**
     * Inflates the form inside the shared loading layout, connects the controls, and fills the
     * fields from the cached profile when one exists; with no cached profile the form starts
     * empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View view = withLoadingView(inflater, R.layout.fragment_edit_profile, R.color.dark_background);

        rootLayout = view.findViewById(R.id.root);
        saveButton = view.findViewById(R.id.btnSave);
        cancelButton = view.findViewById(R.id.btnCancel);
        cameraButton = view.findViewById(R.id.btnCamera);
        galleryButton = view.findViewById(R.id.btnGallery);
        profileImage = view.findViewById(R.id.profile_image);
        photoOptionsLayout = view.findViewById(R.id.photoOptionsLayout);
        displayNameField = view.findViewById(R.id.displayName);
        emailField = view.findViewById(R.id.email);
        genderSpinner = view.findViewById(R.id.gender);
        birthDateField = view.findViewById(R.id.birthDate);
        phoneField = view.findViewById(R.id.phoneNumber);
        displayNameLabel = view.findViewById(R.id.labelDisplayName);
        emailLabel = view.findViewById(R.id.labelEmail);
        phoneLabel = view.findViewById(R.id.labelPhoneNumber);

        List<String> genderList = Arrays.asList(getResources().getStringArray(R.array.gender));
        StringSpinnerAdapter adapter2 = new StringSpinnerAdapter(getActivity(), R.layout.row_option_spinner_item, genderList);
        genderSpinner.setAdapter(adapter2);

        // Soft-keyboard input is turned off, so the birth date can only be set through the picker,
        // which opens on focus or on click.
        birthDateField.setRawInputType(InputType.TYPE_NULL);
        birthDateField.setFocusable(true);
        birthDateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showBirthDatePicker();
                }
            }
        });

        AppUtils.appendRedStar(displayNameLabel);

        birthDateField.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);

        profile = ApplicationContext.getInstance().getUserProfile();
        if (profile != null) {
            displayNameField.setText(profile.getDisplayName());
            birthDateField.setText(profile.getBirthDate());
            phoneField.setText(profile.getPhoneNumber());

            // The email field is disabled in both branches, so it is shown for reference only and
            // can't be changed here.
            if (TextUtils.isEmpty(profile.getEmail()))
                emailField.setEnabled(false);
            else {
                emailField.setText(profile.getEmail());
                emailField.setEnabled(false);
            }

            if (!TextUtils.isEmpty(profile.getProfileImage())) {
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.ic_default_profile);
                RequestManager requestManager = Glide.with(getActivity());
                // The default options give every load from this manager the placeholder image
                // while the remote photo downloads.
                requestManager.setDefaultRequestOptions(options);
                requestManager.load(profile.getProfileImage())
                        .centerCrop().into(profileImage);
            }

            // A stored gender of 0 selects position 0; any other value selects position 1.
            if (profile.getGender() == 0) {
                genderSpinner.setSelection(0);
            } else
                genderSpinner.setSelection(1);
        }

        return view;
    }

    /**
     * Cancelling with true stops an upload still in flight, so its callbacks don't act on a
     * fragment that is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
    }

    @Override
    public void onLoadingViewHide() {
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
    }


    /**
     * Adds the change-password screen over the container unless a fragment with that tag already
     * exists, which stops repeated taps from stacking copies. Every item is reported as handled by
     * returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_change_password) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager.findFragmentByTag(getString(R.string.Change_password)) == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.container, ChangePasswordFragment.newInstance(),
                        getString(R.string.Change_password));
                fragmentTransaction.addToBackStack(getString(R.string.Change_password));
                fragmentTransaction.commit();
            }
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Users signed in through a social provider have a non-empty value here and get no
        // change-password entry; only an empty value shows it.
        String socialLogin =  SecurePreferences.getInstance(getActivity()).getString("SOCIAL_LOGIN");
        if (socialLogin.isEmpty()) {
            if(menu.findItem(R.id.action_change_password) != null)
                menu.findItem(R.id.action_change_password).setVisible(true);
        } else {
            if(menu.findItem(R.id.action_change_password) != null)
                menu.findItem(R.id.action_change_password).setVisible(false);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ensurePhotoPermissions();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.WRITE_EXTERNAL_STORAGE_DENIED), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 4: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ensurePhotoPermissions();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.WRITE_EXTERNAL_STORAGE_DENIED), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionbarOptions) {
        super.showActionBar(actionbarOptions);
        return true;
    }

}
