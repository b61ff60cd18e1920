/*
 * Builds login and register requests with RequestDataProvider and reads back what they would send:
 * the JSON body of loginV2 by writing its entity to a buffer, and the RequestParams of registerV2
 * directly. The language comes from SecurePreferences, reset before each test so the stored value
 * is 2.
 */
package fm.nassifzeytoun.datalayer.Server.ModelProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.utilities.DeviceIdUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the login and register calls send: the language and device, and no key for a missing value. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the shared instance forces a fresh one, so values stored by another test do not
        // carry over.
        SecurePreferences.instance = null;
        SecurePreferences.getInstance(context).put("LANGUAGE_ID", "2");
    }

    /**
     * Writes the entity out as UTF-8 and parses it, so assertions see exactly the keys sent.
     */
    private static JSONObject body(fm.nassifzeytoun.datalayer.Server.RequestModel model) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.getEntity().writeTo(out);
        return new JSONObject(out.toString("UTF-8"));
    }

    @Test
    public void emailLoginSendsNoNameOrImageAndSocialLoginDropsANullImage() throws Exception {
        RequestDataProvider provider = new RequestDataProvider(context);
        // Login type 0 with a name and image given still sends neither key; languageID is the
        // string "2" and deviceID matches the helper's id for the same preference name.
        JSONObject email = body(provider.loginV2(0, "fan@example.com", "secret1", "0", "0", "Fan", "http://img"));
        assertFalse(email.has("name") || email.has("image"));
        assertEquals(0, email.get("loginType"));
        assertEquals("2", email.get("languageID"));
        assertEquals("2", email.get("platform"));
        String device = DeviceIdUtils.getDeviceId(context, "personal_power_pref");
        assertFalse(device.isEmpty());
        assertEquals(device, email.get("deviceID"));
        // Empty name and image still give a JSON content type.
        assertEquals("application/json", provider.loginV2(0, "a", "b", "0", "0", "", "").getEntity().getContentType().getValue());

        // Type 1 with a null image: the name is sent, the image key is dropped and the second
        // argument goes out as password.
        JSONObject facebook = body(provider.loginV2(1, "fb@example.com", "fb-id", "0", "0", "Fb Fan", null));
        assertEquals("Fb Fan", facebook.get("name"));
        assertFalse(facebook.has("image"));
        assertEquals("fb-id", facebook.get("password"));
    }

    @Test
    public void registrationAttachesThePhotoOnlyWhenOneIsGiven() throws Exception {
        RequestDataProvider provider = new RequestDataProvider(context);
        // A null photo gives no profileImage part; languageID appears in the encoded params as
        // languageID=2.
        RequestParams plain = provider.registerV2("Reg", "reg@example.com", "pw", "1", "", null, "");
        assertTrue(plain.has("languageID") && plain.has("deviceID") && plain.has("displayName"));
        assertFalse(plain.has("profileImage"));
        assertTrue(plain.toString().contains("languageID=2"));

        // An existing temporary file is enough for the photo to be attached as profileImage.
        File photo = File.createTempFile("photo", ".jpg");
        assertTrue(provider.registerV2("Reg", "reg@example.com", "pw", "1", "", photo, "").has("profileImage"));
    }
}
