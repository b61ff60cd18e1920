/*
 * Reads mobile country and network codes. getSubscriptionMccMnc returns a JSON object holding MCC
 * and MNC, plus MCC2 and MNC2 for a second SIM slot on multi-SIM devices; it stays empty without
 * READ_PHONE_STATE. getNetworkOperatorCodes splits the current network operator string into its
 * two codes, and isSpecificOperator compares them against one fixed pair.
 */
package fm.nassifzeytoun.utilities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephonyUtils {
    /**
     * The permission is checked at runtime just below, which is why the lint warning is
     * suppressed.
     */
    @SuppressLint("MissingPermission")
    public static JSONObject getSubscriptionMccMnc(Context context) {
        JSONObject jObj = new JSONObject();

        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        boolean havePermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);

        if (!havePermission) {
            return jObj;
        }

        // Zero means unknown; a pair with either value still 0 is left out of the JSON.
        int MCC = 0;
        int MNC = 0;
        int MCC2 = 0;
        int MNC2 = 0;

        // On API 23 and later the subscription list is consulted; a null manager returns the empty
        // object.
        if (Build.VERSION.SDK_INT > 22) {

            SubscriptionManager subsManager = (SubscriptionManager) context
                    .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (subsManager == null) {
                return jObj;
            }
            // With at most one active subscription, fall back to the configuration values
            if (subsManager.getActiveSubscriptionInfoCount() <= 1)
            {
                MCC = context.getResources().getConfiguration().mcc;
                MNC = context.getResources().getConfiguration().mnc;

            } else {
                // Each slot is looked up on its own, so an empty slot keeps its zeros and its keys
                // are omitted.
                if (subsManager.getActiveSubscriptionInfoForSimSlotIndex(0) != null) {
                    MCC = subsManager.getActiveSubscriptionInfoForSimSlotIndex(0).getMcc();
                    MNC = subsManager.getActiveSubscriptionInfoForSimSlotIndex(0).getMnc();
                }
                if (subsManager.getActiveSubscriptionInfoForSimSlotIndex(1) != null) {
                    MCC2 = subsManager.getActiveSubscriptionInfoForSimSlotIndex(1).getMcc();
                    MNC2 = subsManager.getActiveSubscriptionInfoForSimSlotIndex(1).getMnc();
                }
            }
        } else {
            MCC = context.getResources().getConfiguration().mcc;
            MNC = context.getResources().getConfiguration().mnc;

        }

        try {
            if (MCC != 0 && MNC != 0) {
                // Values are stored as strings of the ints, so an MNC of "02" is written as "2".
                jObj.putOpt("MCC", "" + MCC);
                jObj.putOpt("MNC", "" + MNC);
            }
            if (MCC2 != 0 && MNC2 != 0) {
                jObj.putOpt("MCC2", "" + MCC2);
                jObj.putOpt("MNC2", "" + MNC2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObj;

    }

    public static String[] getNetworkOperatorCodes(Context context) {
        String[] result = {"", ""};
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string is MCC followed by MNC, e.g. "41702" splits into {"417", "02"}; an
        // empty string gives {"0", "0"}.
        String device_mccmnc = manager.getNetworkOperator();
        if (!TextUtils.isEmpty(device_mccmnc)) {
            result[0] = device_mccmnc.substring(0, 3);
            result[1] = device_mccmnc.substring(3);
        } else {
            return new String[]{"0", "0"};
        }
        return result;
    }

    // Returns true if the network operator's MCC is 417 and its MNC is 2.
    public static boolean isSpecificOperator(Context context){
        String[] operator = TelephonyUtils.getNetworkOperatorCodes(context);
        // Integer.valueOf("02") is 2, so "41702" matches; the {"0", "0"} fallback gives false.
        int mcc = Integer.valueOf(operator[0]);
        int mnc = Integer.valueOf(operator[1]);
        return mcc == 417 && mnc == 2;
    }
}
