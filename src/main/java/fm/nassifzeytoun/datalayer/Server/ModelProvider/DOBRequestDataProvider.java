/*
 * Builds the JSON bodies and endpoint URLs for subscription, PIN, unsubscribe and purchase calls,
 * each method returning a RequestModel that pairs the full URL with a UTF-8 string entity. Each
 * method adds subscriberGuid when a user is known, then language, company, token and platform
 * fields, then any call-specific fields, then MCC and MNC from the network operator codes when
 * present. Three builders also merge in the SIM subscription data. Nothing is sent here: callers
 * hand the RequestModel to the HTTP client. The only state is the Context, used for resources,
 * preferences, device id and telephony lookups.
 */
package fm.nassifzeytoun.datalayer.Server.ModelProvider;

import android.content.Context;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.DOB.DOBHelper;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.utilities.DeviceIdUtils;
import fm.nassifzeytoun.utilities.TelephonyUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DOBRequestDataProvider {

    /**
     * Used on each call for string resources, secure preferences, the device id and telephony
     * lookups; held for the provider's whole lifetime.
     */
    protected Context mContext;

    public DOBRequestDataProvider(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Carries only the common fields plus network and SIM operator data; the method takes no
     * call-specific argument.
     */
    public RequestModel getGetAvailableOptions() throws JSONException {

        JSONObject mainObject = new JSONObject();
        // When no user is logged in, the subscriberGuid key is left out entirely rather than sent
        // empty.
        if (UserInfo.isUserLoggedin(mContext)) {
            mainObject.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        // The language is read fresh from the LANGUAGE_ID entry of SecurePreferences on every
        // call, so a change of language applies to the next request built.
        mainObject.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        // companyID goes out as the JSON number 1, while platform is the string "2". The JSON text
        // differs between the two forms, so keep each type as it is.
        mainObject.put("companyID", 1);
        mainObject.put("token", "YOUR_API_TOKEN");
        mainObject.put("platform", "2");
        // The device id is looked up under the personal_power_pref preference name, which this
        // class uses wherever it sends deviceID.
        mainObject.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        // getNetworkOperatorCodes is called again for each index. A non-null result must hold at
        // least two entries, index 0 becoming MCC and index 1 MNC, or
        // ArrayIndexOutOfBoundsException is thrown. A null result leaves both keys out.
        if (TelephonyUtils.getNetworkOperatorCodes(mContext) != null) {
            mainObject.put("MCC", TelephonyUtils.getNetworkOperatorCodes(mContext)[0]);
            mainObject.put("MNC", TelephonyUtils.getNetworkOperatorCodes(mContext)[1]);
        }

        // Each key of the SIM subscription object is copied in after MCC and MNC. JSONObject.put
        // replaces an existing key, so a SIM entry named MCC, for example, would override the
        // network MCC set above.
        JSONObject simInfoJsonObject = TelephonyUtils.getSubscriptionMccMnc(mContext);
        for (Iterator<?> iterator = simInfoJsonObject.keys(); iterator.hasNext(); ) {
            // JSONObject keys are strings, so this cast holds.
            String key = (String) iterator.next();
            Object value = simInfoJsonObject.get(key);
            mainObject.put(key, value);
        }


        // The body is the JSON text encoded as UTF-8. The URL is the base API resource joined
        // directly to the endpoint resource with no separator added, so any slash must already be
        // in one of the two strings.
        StringEntity params = new StringEntity(mainObject.toString(), "UTF-8");
        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_available_options);

        // A new model is built on each call and nothing is cached, so preferences and telephony
        // state are read again every time.
        return new RequestModel(url, params);
    }

    /**
     * Submits the PIN for a transaction. The id goes under the mainTransactionID key, while
     * resendPin uses transactionID, so keep each endpoint's key names as they stand.
     */
    public RequestModel SubscriptionRequest(String transactionID, String pinCode) throws JSONException {

        JSONObject mainObject = new JSONObject();
        if (UserInfo.isUserLoggedin(mContext)) {
            mainObject.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        mainObject.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        mainObject.put("companyID", 1);
        mainObject.put("token", "YOUR_API_TOKEN");
        mainObject.put("platform", "2");
        mainObject.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));
        mainObject.put("mainTransactionID", transactionID);
        mainObject.put("pin", pinCode);

        if (TelephonyUtils.getNetworkOperatorCodes(mContext) != null) {
            mainObject.put("MCC", TelephonyUtils.getNetworkOperatorCodes(mContext)[0]);
            mainObject.put("MNC", TelephonyUtils.getNetworkOperatorCodes(mContext)[1]);
        }



        StringEntity params = new StringEntity(mainObject.toString(), "UTF-8");
        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_subscription_request);

        return new RequestModel(url, params);
    }

    /**
     * MSISDN is the plain concatenation of prefix and number: "70" and "123456" give "70123456".
     * No separator or country code is added and neither part is checked.
     */
    public RequestModel ValidateNumber(String localPrefix, String localNumber, String priceListID) throws JSONException {

        JSONObject mainObject = new JSONObject();
        if (UserInfo.isUserLoggedin(mContext)) {
            mainObject.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        mainObject.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        mainObject.put("companyID", 1);
        mainObject.put("token", "YOUR_API_TOKEN");
        mainObject.put("platform", "2");
        mainObject.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));
        mainObject.put("MSISDN", localPrefix + localNumber);
        mainObject.put("priceListID", priceListID);

        if (TelephonyUtils.getNetworkOperatorCodes(mContext) != null) {
            mainObject.put("MCC", TelephonyUtils.getNetworkOperatorCodes(mContext)[0]);
            mainObject.put("MNC", TelephonyUtils.getNetworkOperatorCodes(mContext)[1]);
        }

        StringEntity params = new StringEntity(mainObject.toString(), "UTF-8");

        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_validate_number);

        return new RequestModel(url, params);
    }

    /**
     * Builds the same body as ValidateNumber, MSISDN and priceListID included; only the endpoint
     * resource differs.
     */
    public RequestModel MOSubscriptionInfo(String localPrefix, String localNumber, String priceListID) throws JSONException {

        JSONObject mainObject = new JSONObject();
        if (UserInfo.isUserLoggedin(mContext)) {
            mainObject.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        mainObject.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        mainObject.put("companyID", 1);
        mainObject.put("token", "YOUR_API_TOKEN");
        mainObject.put("platform", "2");
        mainObject.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));
        mainObject.put("MSISDN", localPrefix + localNumber);
        mainObject.put("priceListID", priceListID);

        if (TelephonyUtils.getNetworkOperatorCodes(mContext) != null) {
            mainObject.put("MCC", TelephonyUtils.getNetworkOperatorCodes(mContext)[0]);
            mainObject.put("MNC", TelephonyUtils.getNetworkOperatorCodes(mContext)[1]);
        }

        StringEntity params = new StringEntity(mainObject.toString(), "UTF-8");
        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_mo_subscription_info);

        return new RequestModel(url, params);
    }

    /**
     * Carries only the common fields and the operator codes; no PIN or number is part of this
     * body.
     */
    public RequestModel UnsubscribePIN() throws JSONException {


        JSONObject mainObject = new JSONObject();
        if (UserInfo.isUserLoggedin(mContext)) {
            mainObject.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        mainObject.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        mainObject.put("companyID", 1);
        mainObject.put("token", "YOUR_API_TOKEN");
        mainObject.put("platform", "2");
        mainObject.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));
        if (TelephonyUtils.getNetworkOperatorCodes(mContext) != null) {
            mainObject.put("MCC", TelephonyUtils.getNetworkOperatorCodes(mContext)[0]);
            mainObject.put("MNC", TelephonyUtils.getNetworkOperatorCodes(mContext)[1]);
        }

        StringEntity params = new StringEntity(mainObject.toString(), "UTF-8");
        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_unsubscribe_pin);
        return new RequestModel(url, params);
    }

    /**
     * The body is identical to UnsubscribePIN's; only the endpoint resource differs.
     */
    public RequestModel UnsubscribeOneHit() throws JSONException {


        JSONObject mainObject = new JSONObject();
        if (UserInfo.isUserLoggedin(mContext)) {
            mainObject.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        mainObject.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        mainObject.put("companyID", 1);
        mainObject.put("token", "YOUR_API_TOKEN");
        mainObject.put("platform", "2");
        mainObject.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));

        if (TelephonyUtils.getNetworkOperatorCodes(mContext) != null) {
            mainObject.put("MCC", TelephonyUtils.getNetworkOperatorCodes(mContext)[0]);
            mainObject.put("MNC", TelephonyUtils.getNetworkOperatorCodes(mContext)[1]);
        }

        StringEntity params = new StringEntity(mainObject.toString(), "UTF-8");
        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_unsubscribe_without_pin);
        return new RequestModel(url, params);
    }


    /**
     * MSISDN is built from prefix plus number as in ValidateNumber, but no priceListID is sent.
     */
    public RequestModel getPendingSubscriptionByMSISDN(String localPrefix, String localNumber) throws JSONException {
        JSONObject mainObject = new JSONObject();

        if (UserInfo.isUserLoggedin(mContext)) {
            mainObject.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        mainObject.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        mainObject.put("companyID", 1);
        mainObject.put("token", "YOUR_API_TOKEN");
        mainObject.put("platform", "2");
        mainObject.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));
        mainObject.put("MSISDN", localPrefix + localNumber);

        if (TelephonyUtils.getNetworkOperatorCodes(mContext) != null) {
            mainObject.put("MCC", TelephonyUtils.getNetworkOperatorCodes(mContext)[0]);
            mainObject.put("MNC", TelephonyUtils.getNetworkOperatorCodes(mContext)[1]);
        }

        StringEntity params = new StringEntity(mainObject.toString(), "UTF-8");
        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_pending_subscription_by_MSISDN);

        return new RequestModel(url, params);

    }

    /**
     * Sends the transaction id under transactionID, not under the mainTransactionID key that
     * SubscriptionRequest uses.
     */
    public RequestModel resendPin(String transactionID) throws JSONException {
        JSONObject mainObject = new JSONObject();

        if (UserInfo.isUserLoggedin(mContext)) {
            mainObject.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        mainObject.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        mainObject.put("companyID", 1);
        mainObject.put("token", "YOUR_API_TOKEN");
        mainObject.put("platform", "2");
        mainObject.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));
        mainObject.put("transactionID", transactionID);


        if (TelephonyUtils.getNetworkOperatorCodes(mContext) != null) {
            mainObject.put("MCC", TelephonyUtils.getNetworkOperatorCodes(mContext)[0]);
            mainObject.put("MNC", TelephonyUtils.getNetworkOperatorCodes(mContext)[1]);
        }

        StringEntity params = new StringEntity(mainObject.toString(), "UTF-8");
        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_resend_pin);

        return new RequestModel(url, params);

    }


    /**
     * Sends the PIN with a transaction id whose value depends on DOBHelper.isExpired().
     */
    public RequestModel confirmUnsubscribePIN(String transactionID, String pinCode) throws JSONException {

        JSONObject mainObject = new JSONObject();
        if (UserInfo.isUserLoggedin(mContext)) {
            mainObject.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        mainObject.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        mainObject.put("companyID", 1);
        mainObject.put("token", "YOUR_API_TOKEN");
        mainObject.put("platform", "2");
        mainObject.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));
        // When DOBHelper.isExpired() returns true, the fixed transactionID value below is sent and
        // the caller's transactionID argument is ignored. The PIN is sent in both cases.
        if (DOBHelper.isExpired()) {
            mainObject.put("transactionID", "11224");
        } else {
            mainObject.put("transactionID", transactionID);
        }
        mainObject.put("pin", pinCode);

        if (TelephonyUtils.getNetworkOperatorCodes(mContext) != null) {
            mainObject.put("MCC", TelephonyUtils.getNetworkOperatorCodes(mContext)[0]);
            mainObject.put("MNC", TelephonyUtils.getNetworkOperatorCodes(mContext)[1]);
        }

        StringEntity params = new StringEntity(mainObject.toString(), "UTF-8");
        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_confirm_unsubscribe_pin);

        return new RequestModel(url, params);
    }

    /**
     * Unlike the other builders, this one decides on subscriberGuid from a non-empty user id
     * rather than isUserLoggedin. It sends OSID 2 and no deviceID, and it adds itemGuid when one
     * is given.
     */
    public RequestModel getPurchasingOptions(String itemGuid) throws JSONException {

        JSONObject mainObject = new JSONObject();
        // GetUserID is called twice here and must return a non-null string, since isEmpty is
        // called on it directly.
        if (!UserInfo.GetUserID(mContext).isEmpty()) {
            mainObject.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        mainObject.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        mainObject.put("companyID", 1);
        mainObject.put("token", "YOUR_API_TOKEN");
        mainObject.put("platform", "2");
        // itemGuid is left out for both null and "", so an empty guid never reaches the body as an
        // empty string.
        if (itemGuid != null && !itemGuid.equals("")) {
            mainObject.put("itemGuid", itemGuid);
        }
        mainObject.put("OSID", 2);

        if (TelephonyUtils.getNetworkOperatorCodes(mContext) != null) {
            mainObject.put("MCC", TelephonyUtils.getNetworkOperatorCodes(mContext)[0]);
            mainObject.put("MNC", TelephonyUtils.getNetworkOperatorCodes(mContext)[1]);
        }

        // When DOBHelper.isBlocked() is true, these fixed values overwrite any MCC and MNC set
        // just above, because put replaces an existing key.
        if (DOBHelper.isBlocked()) {
            mainObject.put("MCC", "418");
            mainObject.put("MNC", "20");
        }

        // The SIM keys are merged after that override, so an MCC or MNC key in the SIM object
        // would win over both the network values and the fixed ones.
        JSONObject simInfoJsonObject = TelephonyUtils.getSubscriptionMccMnc(mContext);
        for (Iterator<?> iterator = simInfoJsonObject.keys(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            Object value = simInfoJsonObject.get(key);
            mainObject.put(key, value);
        }
        StringEntity params = new StringEntity(mainObject.toString(), "UTF-8");
        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_purchasing_options);

        return new RequestModel(url, params);
    }

    /**
     * Sends the chosen servicePriceListID with the common fields; no SIM subscription data is
     * merged here.
     */
    public RequestModel getPreparePayment(String servicePriceListID) throws JSONException {

        JSONObject mainObject = new JSONObject();
        if (UserInfo.isUserLoggedin(mContext)) {
            mainObject.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        mainObject.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        mainObject.put("companyID", 1);
        mainObject.put("token", "YOUR_API_TOKEN");
        mainObject.put("platform", "2");
        mainObject.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));
        mainObject.put("servicePriceListID", servicePriceListID);

        if (TelephonyUtils.getNetworkOperatorCodes(mContext) != null) {
            mainObject.put("MCC", TelephonyUtils.getNetworkOperatorCodes(mContext)[0]);
            mainObject.put("MNC", TelephonyUtils.getNetworkOperatorCodes(mContext)[1]);
        }

        StringEntity params = new StringEntity(mainObject.toString(), "UTF-8");
        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_prepare_payment);
        return new RequestModel(url, params);
    }

    /**
     * Builds the same fields as getGetAvailableOptions, SIM merge included, with the SIM keys
     * copied after MCC and MNC; only the endpoint resource differs.
     */
    public RequestModel getActivationCodeOptions() throws JSONException {

        JSONObject mainObject = new JSONObject();
        if (UserInfo.isUserLoggedin(mContext)) {
            mainObject.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        mainObject.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        mainObject.put("companyID", 1);
        mainObject.put("token", "YOUR_API_TOKEN");
        mainObject.put("platform", "2");
        mainObject.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));
        if (TelephonyUtils.getNetworkOperatorCodes(mContext) != null) {
            mainObject.put("MCC", TelephonyUtils.getNetworkOperatorCodes(mContext)[0]);
            mainObject.put("MNC", TelephonyUtils.getNetworkOperatorCodes(mContext)[1]);
        }

        JSONObject simInfoJsonObject = TelephonyUtils.getSubscriptionMccMnc(mContext);
        for (Iterator<?> iterator = simInfoJsonObject.keys(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            Object value = simInfoJsonObject.get(key);
            mainObject.put(key, value);
        }
        StringEntity params = new StringEntity(mainObject.toString(), "UTF-8");
        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_get_activation_code_options);

        return new RequestModel(url, params);
    }

    /**
     * The promotion code argument goes out under the activationCode key.
     */
    public RequestModel SubscribeWithPromotionCode(String promotionCode) throws JSONException {

        JSONObject mainObject = new JSONObject();
        if (UserInfo.isUserLoggedin(mContext)) {
            mainObject.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        mainObject.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        mainObject.put("companyID", 1);
        mainObject.put("token", "YOUR_API_TOKEN");
        mainObject.put("platform", "2");
        mainObject.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));
        mainObject.put("activationCode", promotionCode);

        if (TelephonyUtils.getNetworkOperatorCodes(mContext) != null) {
            mainObject.put("MCC", TelephonyUtils.getNetworkOperatorCodes(mContext)[0]);
            mainObject.put("MNC", TelephonyUtils.getNetworkOperatorCodes(mContext)[1]);
        }


        StringEntity params = new StringEntity(mainObject.toString(), "UTF-8");
        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_subscribe_with_promotion_code);

        return new RequestModel(url, params);
    }

    /**
     * MSISDN here is localNumber alone, with no prefix joined on, so callers must pass the number
     * in the form this endpoint expects. The transaction id uses the mainTransactionID key, as in
     * SubscriptionRequest.
     */
    public RequestModel validateMtnSubscriptionRequest(String transactionID, String pinCode, String localNumber) throws JSONException {
        JSONObject mainObject = new JSONObject();
        if (UserInfo.isUserLoggedin(mContext)) {
            mainObject.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        mainObject.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        mainObject.put("companyID", 1);
        mainObject.put("token", "YOUR_API_TOKEN");
        mainObject.put("platform", "2");
        mainObject.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));
        mainObject.put("mainTransactionID", transactionID);
        mainObject.put("MSISDN", localNumber);
        mainObject.put("pin", pinCode);

        if (TelephonyUtils.getNetworkOperatorCodes(mContext) != null) {
            mainObject.put("MCC", TelephonyUtils.getNetworkOperatorCodes(mContext)[0]);
            mainObject.put("MNC", TelephonyUtils.getNetworkOperatorCodes(mContext)[1]);
        }

        StringEntity params = new StringEntity(mainObject.toString(), "UTF-8");
        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_validate_mtn_subscription_request);

        return new RequestModel(url, params);

    }

    /**
     * Sends the same fields as validateMtnSubscriptionRequest, with the msisdn argument used
     * exactly as given; only the endpoint resource differs.
     */
    public RequestModel ValidateExternalSubscriptionRequest(String transactionID, String pinCode, String msisdn) throws JSONException {

        JSONObject mainObject = new JSONObject();
        if (UserInfo.isUserLoggedin(mContext)) {
            mainObject.put("subscriberGuid", UserInfo.GetUserID(mContext));
        }

        mainObject.put("languageID", SecurePreferences.getInstance(mContext).getString("LANGUAGE_ID"));
        mainObject.put("companyID", 1);
        mainObject.put("token", "YOUR_API_TOKEN");
        mainObject.put("platform", "2");
        mainObject.put("deviceID", DeviceIdUtils.getDeviceId(mContext, "personal_power_pref"));
        mainObject.put("mainTransactionID", transactionID);
        mainObject.put("MSISDN", msisdn);
        mainObject.put("pin", pinCode);

        if (TelephonyUtils.getNetworkOperatorCodes(mContext) != null) {
            mainObject.put("MCC", TelephonyUtils.getNetworkOperatorCodes(mContext)[0]);
            mainObject.put("MNC", TelephonyUtils.getNetworkOperatorCodes(mContext)[1]);
        }

        StringEntity params = new StringEntity(mainObject.toString(), "UTF-8");
        String url = mContext.getString(R.string.api_base_url) + mContext.getString(R.string.api_validate_external_subscription_request);

        return new RequestModel(url, params);
    }


}
