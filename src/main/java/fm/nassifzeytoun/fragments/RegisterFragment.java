/*
 * Collects a new account's display name, email, password, gender, birth date, phone number and
 * optional profile photo, checks them, and posts them through MyHttpClient with parameters built
 * by RequestDataProvider.registerV2. The photo path runs in stages: the camera or gallery button
 * records photoSource and asks for permissions; once all are granted, dispatchPhotoIntent starts
 * an intent with request code 101; onActivityResult turns the result into a file path; cropPhoto
 * rewrites that file and opens CropImageActivity with code 6709; the cropped path comes back into
 * photoPath and the image view. On success a dialog swaps this screen for VerifyEmailFragment. The
 * shared httpClient is cancelled when the fragment is destroyed or the loading view is hidden.
 */
package fm.nassifzeytoun.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.loopj.android.http.RequestParams;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.ui.CropImageActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.ImageUtils;
import fm.nassifzeytoun.utilities.PermissionPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Registration screen; it handles its own clicks through the single onClick switch keyed on view
 * id.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    private EditText displayNameInput, confirmPasswordInput, phoneNumberInput;
    private EditText emailInput, passwordInput, birthDateInput;
    private Spinner genderSpinner;
    private Button saveButton, cancelButton;
    private CalendarDatePickerDialogFragment datePicker;
    private LinearLayout photoOptionsLayout;
    private CheckBox endUserLicenseCheckBox;
    private TextView endUserLicenseLink, cameraButton, galleryButton;
    private ImageView profileImage;
    private TextView displayNameLabelView, emailLabel, genderLabel, birthDateLabel, displayNameLabel, confirmPasswordLabel, phoneNumberLabel;
    private MyHttpClient httpClient;
    /**
     * Which photo source the user chose: 101 for camera, 100 for gallery. It is read only later,
     * by dispatchPhotoIntent, after the permission request finishes.
     */
    private int photoSource;
    /**
     * Path of the cropped profile photo, set only from the crop result. It stays null until a crop
     * succeeds, and registerUser then sends no file.
     */
    private String photoPath;
    /**
     * Output location handed to the camera or picker intent. It is derived from photoFile when a
     * file could be made, otherwise it is a bare content URI for the package.
     */
    Uri photoUri = null;
    /**
     * Temp file prepared before launching the camera or picker. onActivityResult uses its path
     * when the result carries no data URI, and cropPhoto writes the recompressed image into it.
     */
    File photoFile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    /**
     * Asks for a set of permissions that depends on the API level. From TIRAMISU on it asks for
     * camera and READ_MEDIA_IMAGES, and before that for camera plus read and write storage. The
     * photo intent starts only when every one is granted; a partial grant does nothing.
     */
    private void requestPhotoPermissions() {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }

        Dexter.withContext(getActivity())
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions1, PermissionToken token) {
                        // The request goes on without showing any rationale UI of its own.
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            dispatchPhotoIntent();
                        }
                    }
                }).check();
    }

    /**
     * Creates a new empty file in the given folder under the public Downloads directory. The
     * folder is a relative path that mkdirs creates with all parents. createTempFile adds random
     * characters after the timestamp prefix, so each call yields a distinct file even within the
     * same second.
     */
    public static File createTempImageFile(String folder, String suffix) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());

        File storageDir = null;
        if (Build.VERSION.SDK_INT >= 8)
            storageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), folder);

        if (!storageDir.exists())
            storageDir.mkdirs();

        File image = File.createTempFile(timeStamp, suffix, storageDir);

        if (!image.exists())
            image.mkdirs();

        return image;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // withLoadingView wraps the layout so that showLoading and dismissLoading can cover the
        // form while a request runs.
        View v = withLoadingView(inflater, R.layout.fragment_register, R.color.dark_background);
        saveButton = (Button) v.findViewById(R.id.btnSave);
        cancelButton = (Button) v.findViewById(R.id.btnCancel);
        displayNameInput = (EditText) v.findViewById(R.id.displayName);
        emailInput = (EditText) v.findViewById(R.id.email);
        genderSpinner = (Spinner) v.findViewById(R.id.gender);
        birthDateInput = (EditText) v.findViewById(R.id.birthDate);
        passwordInput = (EditText) v.findViewById(R.id.password);
        confirmPasswordInput = (EditText) v.findViewById(R.id.confirmPassword);
        phoneNumberInput = (EditText) v.findViewById(R.id.phoneNumber);
        profileImage = (ImageView) v.findViewById(R.id.profile_image);
        photoOptionsLayout = (LinearLayout) v.findViewById(R.id.photoOptionsLayout);
        cameraButton = (TextView) v.findViewById(R.id.btnCamera);
        galleryButton = (TextView) v.findViewById(R.id.btnGallery);
        endUserLicenseCheckBox = (CheckBox) v.findViewById(R.id.CheckboxEndUserLicense);
        endUserLicenseCheckBox.setOnClickListener(this);
        endUserLicenseLink = (TextView) v.findViewById(R.id.endUserLicense);
        endUserLicenseLink.setOnClickListener(this);

        displayNameLabelView = (TextView) v.findViewById(R.id.labelDisplayName);
        emailLabel = (TextView) v.findViewById(R.id.labelEmail);
        genderLabel = (TextView) v.findViewById(R.id.labelGender);
        birthDateLabel = (TextView) v.findViewById(R.id.labelBirthDate);
        displayNameLabel = (TextView) v.findViewById(R.id.labelPassword);
        confirmPasswordLabel = (TextView) v.findViewById(R.id.labelConfirmPassword);
        phoneNumberLabel = (TextView) v.findViewById(R.id.labelPhoneNumber);


        // TYPE_NULL keeps the soft keyboard away so the date comes only from the picker. Focus
        // opens the picker on the first tap; the click listener set below reopens it when the
        // field already has focus.
        birthDateInput.setRawInputType(InputType.TYPE_NULL);
        birthDateInput.setFocusable(true);
        birthDateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showBirthDatePicker();
                }
            }
        });

        // Marks as required the labels of the four fields that the save handler checks for
        // emptiness.
        AppUtils.appendRedStar(displayNameLabelView);
        AppUtils.appendRedStar(emailLabel);
        AppUtils.appendRedStar(displayNameLabel);
        AppUtils.appendRedStar(confirmPasswordLabel);

        birthDateInput.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);

        // The spinner shows the gender string array, but registration sends the selected position
        // index, not the text.
        ArrayAdapter<String> statusPlantAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.gender));
        genderSpinner.setAdapter(statusPlantAdapter);

        // Right-aligns input text for non-English locales and left-aligns it otherwise.
        if (AppUtils.isNonEnglishLocale()) {
            displayNameInput.setGravity(Gravity.RIGHT);
            emailInput.setGravity(Gravity.RIGHT);
            passwordInput.setGravity(Gravity.RIGHT);
            confirmPasswordInput.setGravity(Gravity.RIGHT);
            phoneNumberInput.setGravity(Gravity.RIGHT);
            birthDateInput.setGravity(Gravity.RIGHT);
        } else {
            displayNameInput.setGravity(Gravity.LEFT);
            emailInput.setGravity(Gravity.LEFT);
            passwordInput.setGravity(Gravity.LEFT);
            confirmPasswordInput.setGravity(Gravity.LEFT);
            phoneNumberInput.setGravity(Gravity.LEFT);
            birthDateInput.setGravity(Gravity.LEFT);
        }

        // Checked on every view creation, so on older API levels the storage prompt or the
        // directory setup runs each time the screen is built.
        ensureStoragePermission();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any registration upload still in flight so its callbacks do not reach a destroyed
        // fragment.
        if (httpClient != null)
            httpClient.cancelAllRequests(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // show content view as default
        loadingView.setLoading(false);
        showContentView();

        setPlayer();
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.TAG_REGISTER);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result can arrive after the fragment has been detached; everything below needs an
        // activity.
        if (getActivity() == null)
            return;
        ensureStoragePermission();

        // Both photo launchers start with request code 101, so that single branch handles camera
        // and gallery results alike; 100 only ever labels photoSource.
        if (resultCode == Activity.RESULT_OK && requestCode != 100) {
            if (requestCode == 101) {
                // Without result data the photo was written to the prepared file
                String path = data != null && data.getData() != null ? getImagePathFromIntent(data) : photoFile.getPath();
                // The path is null when the content resolver gives no DATA column or row; the
                // photo is then ignored and nothing is shown.
                if (path != null)
                    cropPhoto(path);

            } else if (requestCode == 6709) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {

                        extras.getString("image_caption");
                        String path = extras.getString("image_file_path");
                        if (path != null) {
                            // Only a non-null crop path replaces photoPath and the preview, so a
                            // crop with no path keeps the earlier photo.
                            photoPath = path;
                            profileImage.setImageURI(Uri.parse("file://" + path));
                        }
                    }
                }
            }
        }
    }

    /**
     * Below TIRAMISU, either requests write-storage permission with a rationale and request code
     * 2, or creates the app directories once it is held. From TIRAMISU on it does nothing.
     */
    private void ensureStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionPrefs.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionPrefs.requestPermissionWithRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.WRITE_EXTERNAL_STORAGE), 2);
            } else {
                AppUtils.createAppDirectories();
            }
        }
    }

    /**
     * Opens the image picker, preparing an output file first. If creating the temp file throws,
     * the error is swallowed and photoFile keeps its earlier value, which may be null.
     */
    private void launchGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        try {
            photoFile = createTempImageFile("Example_Artist/Profile/profile.jpg", ".png");
        } catch (Exception ex) {
        }

        String state = Environment.getExternalStorageState();
        if (photoFile != null && Environment.MEDIA_MOUNTED.equals(state)) {
            // From N on, file URIs cannot be passed to other apps, so a FileProvider URI under the
            // package's ".provider" authority is used instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {  // N = 7.0 & above
                photoUri = FileProvider.getUriForFile(getActivity(), ApplicationContext.getInstance().getPackageName() + ".provider", photoFile);
            } else
                photoUri = Uri.fromFile(photoFile);
        } else
            photoUri = Uri.parse("content://" + ApplicationContext.getInstance().getPackageName() + "/");

        if (photoFile != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("return-data", true);

        // Uses 101 rather than 100, so the result goes through the same path-and-crop branch as
        // the camera.
        startActivityForResult(intent, 101);
    }

    /**
     * Prepares an output file and URI only when some app can handle ACTION_IMAGE_CAPTURE. If the
     * temp file cannot be made it returns without launching anything.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(ApplicationContext.getInstance().getPackageManager()) != null) {
            try {
                photoFile = createTempImageFile("Example_Artist/Profile/profile.jpg", ".png");
            } catch (Exception ex) {
                return;
            }

            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {  // N = 7.0 & above
                    photoUri = FileProvider.getUriForFile(getActivity(), ApplicationContext.getInstance().getPackageName() + ".provider", photoFile);
                } else
                    photoUri = Uri.fromFile(photoFile);
            } else
                photoUri = Uri.parse("content://" + ApplicationContext.getInstance().getPackageName() + "/");

            if (photoFile != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }

        }

        // Runs even when no camera app resolved; photoUri then holds whatever it held before.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("return-data", true);

        // When no camera app exists, starting the intent throws ActivityNotFoundException, which
        // is only logged.
        try {
            startActivityForResult(intent, 101);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only from the permission callback; it branches on the source stored by the button
     * click.
     */
    private void dispatchPhotoIntent() {
        if (photoSource == 101) {
            launchCamera();
        } else {
            launchGalleryPicker();
        }
    }

    /**
     * Builds the date picker once and reuses it. Later calls only refresh its date range and show
     * it.
     */
    private void showBirthDatePicker() {
        if (datePicker == null) {
            Calendar calendar = Calendar.getInstance();
            datePicker = new CalendarDatePickerDialogFragment();
            datePicker.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {

                @Override
                public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int month, int day) {
                    // Formats as day-month-year with two-digit padding and a one-based month: day
                    // 5 with zero-based month 2 gives "05-03-" followed by the year.
                    final String birthDate = String.format(Locale.US, "%02d", day) + "-" +
                            String.format(Locale.US, "%02d", month + 1) + "-" +
                            String.format(Locale.US, "%02d", year);
                    birthDateInput.setText(birthDate);
                    dialog.dismiss();
                    // Moving focus away means a later tap on the birth date field triggers the
                    // focus listener again.
                    emailInput.requestFocus();
                }
            });
            datePicker.setFirstDayOfWeek(Calendar.SUNDAY);
            // The picker opens on today's date the first time it is built.
            datePicker.setPreselectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }

        // Upper bound is the current day, recomputed on each show, so future dates cannot be
        // picked; null leaves no lower bound.
        datePicker.setDateRange(null, new MonthAdapter.CalendarDay(Calendar.getInstance().getTimeInMillis()));
        if (!datePicker.isVisible()) {
            // Dismisses any dialog already shown under the same tag so two pickers never stack.
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("FRAG_TIME_PICKER");
            if (prev != null) {
                DialogFragment df = (DialogFragment) prev;
                df.dismiss();
            }
            datePicker.show(getFragmentManager(), "FRAG_TIME_PICKER");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave: {
                // Checks run in order and stop at the first failure: required fields non-blank
                // after trimming, passwords equal exactly (untrimmed), then license accepted. Only
                // when all pass is the request sent.
                if (displayNameInput.getText().toString().trim().isEmpty() || emailInput.getText().toString().trim().isEmpty() || passwordInput.getText().toString().trim().isEmpty() || confirmPasswordInput.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.fill_required_fields), Toast.LENGTH_SHORT).show();
                } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                    Toast.makeText(getActivity(), getString(R.string.error_password), Toast.LENGTH_SHORT).show();
                } else if (!endUserLicenseCheckBox.isChecked()) {
                    Toast.makeText(getActivity(), getString(R.string.accept_end_user), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Fields are sent untrimmed; photoPath may be null when no photo was
                        // cropped.
                        registerUser(displayNameInput.getText().toString(),
                                emailInput.getText().toString(), passwordInput.getText().toString(),
                                String.valueOf(genderSpinner.getSelectedItemPosition()), birthDateInput.getText().toString(), photoPath, phoneNumberInput.getText().toString());

                    } catch (FileNotFoundException e) {
                        // registerV2 can throw FileNotFoundException for the photo file; it is
                        // only logged and no request is sent.
                        e.printStackTrace();
                    }
                }
                break;
            }

            case R.id.btnCancel: {
                getActivity().onBackPressed();
                break;
            }

            case R.id.birthDate: {
                showBirthDatePicker();
                break;
            }

            case R.id.btnCamera: {
                // Stores the source first because the intent starts only later, from the
                // asynchronous permission callback.
                photoSource = 101;
                requestPhotoPermissions();
                break;
            }

            case R.id.btnGallery: {
                photoSource = 100;
                requestPhotoPermissions();
                break;
            }

            case R.id.endUserLicense: {
                openLicense();
                break;
            }

            case R.id.profile_image: {
                // Tapping the avatar reveals the camera and gallery choices.
                photoOptionsLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Opens the license URL from string resources in whatever app handles ACTION_VIEW.
     */
    private void openLicense() {
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(getString(R.string.api_user_license_link)));
        startActivity(i);
    }

    @Override
    public void onLoadingViewHide() {
        if (httpClient != null)
            httpClient.cancelAllRequests(true);
    }

    /**
     * Shows the server's message. Continue removes this fragment, pops the back stack, then adds
     * VerifyEmailFragment in a second transaction with its own back stack entry. Nothing is shown
     * if the fragment is already detached.
     */
    private void showRegistrationSuccessDialog(String message) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(RegisterFragment.this);
                    ft.commit();
                    fm.popBackStack();

                    // Continue with email verification for the new account
                    FragmentTransaction ft2 = fm.beginTransaction();
                    // Reads the input fields after this fragment has been removed. The confirm
                    // field is passed as the password because validation required it to equal the
                    // password field.
                    ft2.add(R.id.container, VerifyEmailFragment.newInstance(emailInput.getText().toString().trim(), confirmPasswordInput.getText().toString()));
                    ft2.addToBackStack(getString(R.string.TAG_VERIFY_EMAIL));
                    ft2.commit();
                }
            });

            builder.show();
        }
    }

    // Get the image path from the selected photo (By content provider/ Photo Gallery/ ...)
    String getImagePathFromIntent(Intent data) {
        Uri uri = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Returns null when the content resolver gives no cursor, no row or no DATA column.
        Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor == null)
            return null;
        String imagePath = null;
        try {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex >= 0 && cursor.moveToFirst())
                imagePath = cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
        return imagePath;
    }

    /**
     * Replaces httpClient with a new client on each call and posts the parameters to the upload
     * base URL joined with the register path. The response body is parsed as
     * ServerResponse<Integer>.
     */
    public void registerUser(String name, String email, String password, String gender, String birthDate, String photoPath, String phoneNumber) throws FileNotFoundException {
        httpClient = new MyHttpClient();
        RequestDataProvider requestModel = new RequestDataProvider(getActivity());
        // Long timeout value, presumably to allow for the photo upload in the request.
        httpClient.setTimeout(300000);
        RequestParams requestParams = requestModel.registerV2(name, email, password, gender, birthDate, photoPath != null ? new File(photoPath) : null, phoneNumber);
        String url = getString(R.string.api_upload_base_url) + getString(R.string.api_register);
        // The anonymous TypeToken subclass keeps the generic type so the handler can parse the
        // Integer payload.
        Type type = new TypeToken<ServerResponse<Integer>>() {
        }.getType();

        httpClient.post(url, requestParams, new ServerResponseHandler<Integer>(type) {
            @Override
            public void onServerSuccess(Integer responseData, final String responseMessage) {
                // The response may arrive after the user has left the screen; nothing happens
                // then.
                if (getActivity() != null) {
                    try {
                        // Submits device info before showing the dialog. A JSONException there is
                        // logged and does not block the dialog.
                        AppUtils.submitDeviceInfo2(getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    showRegistrationSuccessDialog(responseMessage);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Loading is shown at request start and dismissed in onFinish, which runs after
                // success or failure.
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }

            @Override
            public void onDataError(String message) {
                // Messages are shown only when attached and non-null.
                if (getActivity() != null && message != null)
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServerFailure(String message) {
                if (getActivity() != null && message != null)
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectivityError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes the image at path to photoFile (or to path when there is no photoFile) as an
     * orientation-corrected JPEG at quality 40, then opens CropImageActivity on the written file
     * with result code 6709. createNewFile makes an empty file when none exists. Any failure is
     * only logged, and the crop screen then opens on whatever is at path.
     */
    void cropPhoto(String path) {
        // Writes into the prepared temp file when one exists, otherwise overwrites the source file
        // in place.
        File file1 = photoFile != null ? photoFile : new File(path);
        try {
            file1.createNewFile();
            // Decodes the full image, then rotates it by ImageUtils.correctOrientation using the
            // source path.
            Bitmap bm = BitmapFactory.decodeFile(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            Bitmap e = ImageUtils.correctOrientation(path, bm);
            e.compress(Bitmap.CompressFormat.JPEG, 40, bos);

            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(file1);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
            // The path is switched to the rewritten file only after the write finishes, so on
            // failure the crop screen gets the original path.
            path = file1.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(getActivity(), CropImageActivity.class);
        Bundle args = new Bundle();
        args.putString("image_file_path", path);
        intent.putExtras(args);
        // The crop result comes back to onActivityResult under 6709.
        startActivityForResult(intent, 6709);
    }
}
