/*
 * Static helpers that screens call directly; the class holds no state beyond constants. Server
 * date strings pass through parseServerDate, which tries the known patterns in order, and then
 * reformat, which prints the date in a display pattern or hands back the input unchanged. Every
 * file path is built from the external storage root plus the app folder. getFileName normalises
 * names so that downloads and lookups agree on the .mp4 name. Link helpers try an app-specific
 * intent first and fall back to a web one.
 */
package fm.nassifzeytoun.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.ui.LoginActivity;
import fm.nassifzeytoun.widget.BadgeDrawable;

import org.json.JSONException;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers for screens: keyboard, language, colours, sharing and social links, server date
 * formatting, and the app's file locations on external storage.
 */
public class AppUtils {
    /**
     * Folder created directly under the external storage root; every path from getAppDir starts
     * with it.
     */
    private static final String APP_DIR = "Sample_Artist";
    /**
     * Appended by getFileName, so every stored video name ends in this extension.
     */
    private static final String VIDEO_EXTENSION = ".mp4";
    private static final String YOUTUBE_URL = "https://www.youtube.com/examplechannel";
    /**
     * Tried in this order, longest first. parse reads only a leading match, so a shorter pattern
     * placed earlier would accept a full timestamp and silently drop its time or milliseconds.
     */
    private static final String[] SERVER_DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    // ---- UI ----

    public static void hideKeyboard(Activity activity) {
        if (activity == null)
            return;
        // With nothing focused, the decor view is used, since its window token works just as well
        // for hiding the keyboard.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Tells a guest that the feature needs an account and offers to open the login screen.
     */
    public static void showLoginSheet(final Activity activity) {
        // A finishing activity is skipped so that no dialog is attached to a window that is going
        // away.
        if (activity == null || activity.isFinishing())
            return;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.login_sheet_message)
                .setPositiveButton(R.string.login_sheet_action, (dialog, which) ->
                        activity.startActivity(new Intent(activity, LoginActivity.class)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Uses the system display density, not a context's: at density 2.5, 10 dp gives 25 px, and
     * Math.round settles fractional results.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getColorCompat(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int getColor(Context context, int colorRes) {
        return getColorCompat(context, colorRes);
    }

    /**
     * Marks a form label as required with a red asterisk.
     */
    public static void appendRedStar(TextView label) {
        SpannableString star = new SpannableString(" *");
        // The span covers both characters; EXCLUSIVE_EXCLUSIVE stops text appended later from
        // turning red too.
        star.setSpan(new ForegroundColorSpan(Color.RED), 0, star.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.append(star);
    }

    /**
     * Shows the count on the menu icon's badge layer (R.id.ic_badge); "0" hides it.
     */
    public static void setBadgeText(Context context, LayerDrawable icon, String count) {
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // An existing BadgeDrawable layer is reused, so repeated calls update one badge instead of
        // creating new ones.
        BadgeDrawable badge = reuse instanceof BadgeDrawable ? (BadgeDrawable) reuse : new BadgeDrawable(context);
        badge.setText(count);
        // mutate() keeps the layer change from reaching other views that share this drawable's
        // state.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * 999 stays "999"; 1500 gives "1.5K"; 2000000 gives "2M".
     */
    public static String formatCount(int count) {
        // Values under 1000, negatives included, are returned as plain numbers.
        if (count < 1000)
            return String.valueOf(count);
        String suffix = count < 1000000 ? "K" : "M";
        // Example: 999999 gives 999.999, and floor(9999.99)/10 is 999.9, so "999.9K". Because it
        // truncates rather than rounds, 1999 becomes "1.9K".
        double value = count < 1000000 ? count / 1000.0 : count / 1000000.0;
        // Locale.US fixes the decimal point as ".", which the ".0" check that follows relies on.
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        // Whole values lose the trailing ".0", so 1000 gives "1K" rather than "1.0K".
        return (text.endsWith(".0") ? text.substring(0, text.length() - 2) : text) + suffix;
    }

    // ---- Language ----

    /**
     * True when the user picked the app's second language (Arabic, LANGUAGE_ID "2").
     */
    public static boolean isAlternateLanguage(Context context) {
        // A missing LANGUAGE_ID yields false, since equals with a null argument is false.
        return "2".equals(SecurePreferences.getInstance(context).getString("LANGUAGE_ID"));
    }

    public static boolean isNonEnglishLocale() {
        // Compares language codes only, so any English variant such as en-GB counts as English.
        return !Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    public static boolean isRtlLanguage() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    // ---- Sharing and links ----

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static boolean isValidUrl(String url) {
        // matches() needs the whole string to be a URL; null gives false.
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Opens appUrl in the app that handles it, or webUrl in the browser when none does.
     */
    public static void openLinkWithFallback(Activity activity, PackageManager packageManager, String appUrl, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
        // resolveActivity returns null when no installed app handles the deep link, so the web URL
        // is opened instead.
        if (intent.resolveActivity(packageManager) == null)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        activity.startActivity(intent);
    }

    public static void openInstagram(Activity activity, PackageManager packageManager, String appUrl, String webUrl) {
        openLinkWithFallback(activity, packageManager, appUrl, webUrl);
    }

    public static void openTwitterProfile(Activity activity, String handle) {
        openLinkWithFallback(activity, activity.getPackageManager(), "twitter://user?screen_name=" + handle, "https://twitter.com/" + handle);
    }

    public static void openTwitter(Activity activity, String handle) {
        openTwitterProfile(activity, handle);
    }

    public static Intent getYoutubeIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_URL));
        // Pinned to the YouTube app package; the check that follows clears the pin when that app
        // is absent, so any handler can open the URL.
        intent.setPackage("com.google.android.youtube");
        if (intent.resolveActivity(context.getPackageManager()) == null)
            intent.setPackage(null);
        return intent;
    }

    // ---- Device and network ----

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Reports this device to the server (api_open_app). The reply is not used.
     */
    public static void submitDeviceInfo2(Context context) throws JSONException {
        RequestModel model = new RequestDataProvider(context).submitDeviceInfo();
        // Posted as JSON; the handler is typed for an Integer payload, described to Gson through
        // the TypeToken.
        new MyHttpClient().post(context, model.getUrl(), model.getEntity(), "application/json",
                new ServerResponseHandler<Integer>(new TypeToken<ServerResponse<Integer>>() {
                }.getType()) {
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
                    public void onServerSuccess(Integer response, String message) {
                    }
                });
    }

    /**
     * Logs the app's signing-key hashes.
     */
    public static void getKeyHash(Context context) {
        for (String hash : new HashKeyHelper(context).getHashes())
            Log.d("KeyHash", hash);
    }

    // ---- Dates ----

    private static Date parseServerDate(String value, TimeZone zone) {
        // Null input yields null, which reformat passes back unchanged.
        if (value == null)
            return null;
        for (String pattern : SERVER_DATE_FORMATS) {
            // A new formatter is made per pattern and per call, since SimpleDateFormat is not
            // thread-safe and these helpers are static.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // The zone decides how the wall-clock text maps to an instant: UTC for
            // formatUtcTimestamp, the device zone everywhere else.
            format.setTimeZone(zone);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year, so the next pattern gets its turn.
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException ignored) {
            }
        }
        // Reached when no pattern matches, which makes reformat return the original text.
        return null;
    }

    /**
     * The server date in the given pattern and the device's time zone, or the text as it came when
     * it cannot be read.
     */
    private static String reformat(String value, TimeZone zone, String pattern) {
        Date date = parseServerDate(value, zone);
        // The output uses the device's default locale for month names and its default time zone,
        // which SimpleDateFormat applies when no zone is set.
        return date == null ? value : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * A UTC server time shown in local time as "MMM dd, yyyy hh:mm aa".
     */
    public static String formatUtcTimestamp(String utc) {
        // Read as UTC and printed in device time, so the shown clock time shifts by the device's
        // offset.
        return reformat(utc, TimeZone.getTimeZone("UTC"), "MMM dd, yyyy hh:mm aa");
    }

    public static String formatDate(String date) {
        // Parsed and printed in the device zone, so only the layout changes, never the clock time.
        return reformat(date, TimeZone.getDefault(), "MMM dd, yyyy");
    }

    public static String formatDateWithTime(String date) {
        return reformat(date, TimeZone.getDefault(), "MMM dd, yyyy hh:mm aa");
    }

    public static String formatDisplayDate(String date) {
        return reformat(date, TimeZone.getDefault(), "dd/MM/yyyy");
    }

    public static String formatLocalizedDate(String date) {
        return reformat(date, TimeZone.getDefault(), "dd MMMM yyyy");
    }

    public static String formatYear(String date) {
        return reformat(date, TimeZone.getDefault(), "yyyy");
    }

    // ---- Files ----

    private static String getAppDir() {
        return Environment.getExternalStorageDirectory().getPath() + "/" + APP_DIR + "/";
    }

    public static String getVideosDir() {
        return getAppDir() + "Videos/";
    }

    public static String getProfileImageDir() {
        return getAppDir() + "Profile/";
    }

    public static void createAppDirectories() {
        new File(getVideosDir()).mkdirs();
        new File(getProfileImageDir()).mkdirs();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * The stored name of a downloaded karaoke file: the name with its extension replaced by
     * ".mp4", so a file is found under the same name whatever extension its URL had.
     */
    public static String getFileName(String name) {
        // Only a dot after the first character counts as an extension: "song.mp3" gives
        // "song.mp4", while ".hidden" becomes ".hidden.mp4".
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + VIDEO_EXTENSION;
    }

    public static String getVideoName(String id) {
        // The extension is added before normalising, so an id that contains a dot keeps it: "7.2"
        // gives "7.2.mp4", and "42" gives "42.mp4".
        return getFileName(id + VIDEO_EXTENSION);
    }

    public static String getProfileVideoName(String id) {
        // The "l" prefix keeps these names apart from getVideoName's: "42" gives "l42.mp4".
        return getFileName("l" + id + VIDEO_EXTENSION);
    }

    public static boolean videoFileExists(String fileName) {
        return new File(getVideosDir() + fileName).exists();
    }

    public static String newVideoFilePath() {
        // The folder is made first so the recorder can write there; the name differs only by the
        // millisecond of the call.
        new File(getVideosDir()).mkdirs();
        return getVideosDir() + "rec_" + System.currentTimeMillis() + VIDEO_EXTENSION;
    }
}
