/*
 * Keeps one process-wide helper that holds the DOB available options and activation-code options.
 * The first getInstance call restores both options from default SharedPreferences, and either
 * setter writes both back. Each option is stored as a serialized string under its own key, with an
 * empty string meaning no value, so a null option comes back as null. The has* checks read the
 * loaded available options and answer false when they are missing or a getter throws, unless
 * bypassChecks is set.
 */
package fm.nassifzeytoun.adapters.DOB;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.google.gson.GsonBuilder;

import fm.nassifzeytoun.datalayer.Models.DOB.DOBActivationCodeOptions;
import fm.nassifzeytoun.datalayer.Models.DOB.DOBAvailableOptions;

public class DOBHelper implements Parcelable {

    /**
     * When true, every has* check returns true without looking at the loaded options.
     */
    private static Boolean bypassChecks = false;

    static {
        new GsonBuilder().create();
    }

    /**
     * Only the first call reads preferences and builds the instance, so preferences stays tied to
     * the first caller's context. Later calls reuse the instance and only replace its stored
     * context with the one passed in. A blank or missing key leaves that option null.
     */
    public static DOBHelper getInstance(Context context) {
        if (instance == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String availableOptions = preferences.getString("pref_DOBHelper", "");
            instance = new DOBHelper();
            if (!availableOptions.equals("")) {
                instance.availableOptions = DOBAvailableOptions.create(availableOptions);
            }

            String availableOptionsActivation = preferences.getString("pref_DOBHelper_MAIN_ACT_AVAILABLE_OPTIONS", "");
            if (!availableOptionsActivation.equals("")) {
                instance.activationCodeOptions = DOBActivationCodeOptions.create(availableOptionsActivation);
            }

        }
        instance.context = context;
        return instance;
    }

    /**
     * This and isBlocked return false unconditionally and read no stored option.
     */
    public static Boolean isExpired() {
        return false;
    }

    public static Boolean isBlocked() {
        return false;
    }

    private static DOBHelper instance;
    private static SharedPreferences preferences = null;

    /**
     * Writes the singleton's two options, not this object's, so a setter's value is persisted only
     * when it is called on the instance from getInstance. It relies on preferences having been set
     * by getInstance. Null is stored as an empty string, which getInstance reads back as absent,
     * and each key is committed synchronously in its own edit.
     */
    private void saveOptions() {
        if (instance != null) {
            if (instance.getAvailableOptions() == null) {
                preferences.edit().putString("pref_DOBHelper", "").commit();
            } else {
                preferences.edit().putString("pref_DOBHelper", instance.getAvailableOptions().serialize()).commit();
            }
            if (instance.getActivationCodeOptions() == null) {
                preferences.edit().putString("pref_DOBHelper_MAIN_ACT_AVAILABLE_OPTIONS", "").commit();
            } else {
                preferences.edit().putString("pref_DOBHelper_MAIN_ACT_AVAILABLE_OPTIONS", instance.getActivationCodeOptions().serialize()).commit();
            }
        }
    }

    private DOBHelper() {
    }

    private Context context;
    private DOBAvailableOptions availableOptions;

    public DOBActivationCodeOptions getActivationCodeOptions() {
        return activationCodeOptions;
    }

    public DOBAvailableOptions getAvailableOptions() {
        return availableOptions;
    }

    private DOBActivationCodeOptions activationCodeOptions;

    /**
     * True only when options are loaded and report an unsubscribe PIN; an exception from the
     * getter is logged and treated as false.
     */
    public boolean hasUnsubscribePin(){
        if(bypassChecks){
            return true;
        }
        try {
            if (availableOptions != null && availableOptions.getHasUnsubscribePIN()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean hasActivation() {
        if(bypassChecks){
            return true;
        }
        try {
            if (availableOptions != null && availableOptions.getHasActivation()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean hasSubscribe() {
        if(bypassChecks){
            return true;
        }
        try {
            if (availableOptions != null && availableOptions.getHasSubscribe()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean hasUnsubscribe() {
        if(bypassChecks){
            return true;
        }
        try {
            // Either flag is enough. When availableOptions is null the left operand is false and
            // the call on the right throws, which the catch turns into false.
            if ((availableOptions != null && availableOptions.getHasUnsubscribe()) || availableOptions.getHasUnsubscribePIN()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both setters store the value and then rewrite both preference keys.
     */
    public void setActivationCodeOptions(DOBActivationCodeOptions activationCodeOptions) {
        this.activationCodeOptions = activationCodeOptions;
        saveOptions();
    }

    public void setAvailableOptions(DOBAvailableOptions availableOptions) {
        this.availableOptions = availableOptions;
        saveOptions();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected DOBHelper(Parcel in) {
    }

    /**
     * Recreates a helper through the Parcel constructor, which reads nothing and does not go
     * through getInstance, so the result starts with no options and no context.
     */
    public static final Creator<DOBHelper> CREATOR = new Creator<DOBHelper>() {
        @Override
        public DOBHelper createFromParcel(Parcel source) {
            return new DOBHelper(source);
        }

        @Override
        public DOBHelper[] newArray(int size) {
            return new DOBHelper[size];
        }
    };
}
