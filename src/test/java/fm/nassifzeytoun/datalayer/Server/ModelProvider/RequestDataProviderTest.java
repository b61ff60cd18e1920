/*
 * Checks the URL and JSON body of two RequestDataProvider calls by writing each entity out and
 * parsing it back. setUp clears the SecurePreferences instance and stores language 1, and each
 * test sets the user GUID through UserInfo before building its request.
 */
package fm.nassifzeytoun.datalayer.Server.ModelProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;

@RunWith(RobolectricTestRunner.class)
public class RequestDataProviderTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SecurePreferences.instance = null;
        SecurePreferences.getInstance(context).put("LANGUAGE_ID", "1");
    }

    private static JSONObject body(RequestModel model) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.getEntity().writeTo(out);
        return new JSONObject(out.toString("UTF-8"));
    }

    @Test
    public void checkoutSendsCityAsTextAndItemsAsArray() throws Exception {
        // Checkout takes subscriberGuid from UserInfo, so the id must be set before the request is
        // built.
        UserInfo.SetUserID(context, "guid-1");
        RequestModel model = new RequestDataProvider(context).Checkout("Ali", "Haddad", 12, "Main", "B1", "3",
                "70123456", "[{\"skuId\":4,\"itemID\":\"x\",\"price\":9.5,\"quantity\":2}]");

        assertEquals(context.getString(R.string.api_base_url) + "checkout", model.getUrl());
        JSONObject body = body(model);
        // The int city 12 is sent as the string "12" and languageID as a string, companyID as the
        // number 1, and the items string is parsed into a real array, here with quantity 2.
        assertEquals("12", body.get("cityID"));
        assertEquals("guid-1", body.getString("subscriberGuid"));
        assertEquals("1", body.get("languageID"));
        assertEquals(1, body.get("companyID"));
        JSONArray items = body.getJSONArray("items");
        assertEquals(2, items.getJSONObject(0).getInt("quantity"));
    }

    @Test
    public void removeFriendNamesTheFriendAndOmitsAnEmptyUser() throws Exception {
        // An empty user id leaves out the subscriberGuid key entirely, while friendGuid carries
        // the argument.
        UserInfo.SetUserID(context, "");
        RequestModel model = new RequestDataProvider(context).removeFriend("friend-9");

        assertEquals(context.getString(R.string.api_base_url) + "remove_friend", model.getUrl());
        JSONObject body = body(model);
        assertEquals("friend-9", body.getString("friendGuid"));
        assertFalse(body.has("subscriberGuid"));
    }
}
