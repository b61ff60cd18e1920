/*
 * Checks the request objects WallRequestDataProvider builds for wall paging and post uploads,
 * under Robolectric. setUp resets the SecurePreferences singleton, stores a language id and the
 * user id "me", and only then builds the provider, so each request body can be checked for
 * subscriberGuid "me". The paging test reads each RequestModel's URL and JSON entity. The upload
 * test renders RequestParams to text, once with no file and once with a file, and two helpers pull
 * the values back out.
 */
package fm.nassifzeytoun.datalayer.Server.ModelProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.msebera.android.httpclient.HttpEntity;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;

/** The wall's requests: pages asked by the last post's guid on each wall's endpoint, and the post upload's fields. */
@RunWith(RobolectricTestRunner.class)
public class WallRequestDataProviderTest {

    private Context context;
    private WallRequestDataProvider provider;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the shared static instance before getInstance means the preferences object is
        // set up again for this test's application instead of being reused from an earlier test.
        SecurePreferences.instance = null;
        SecurePreferences.getInstance(context).put("LANGUAGE_ID", "1");
        UserInfo.SetUserID(context, "me");
        // The provider is built after the language and user id are stored, and the tests expect
        // "me" as subscriberGuid in every body it produces.
        provider = new WallRequestDataProvider(context);
    }

    /**
     * Writes the whole entity into memory and decodes it as UTF-8, so the same helper serves JSON
     * bodies, URL-encoded forms and multipart bodies.
     */
    private static String text(HttpEntity entity) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        return out.toString("UTF-8");
    }

    /**
     * Starts at the first part whose header names the field, then returns what lies between the
     * blank line ending that part's headers and the next CRLF boundary. For example, with name
     * "postType" and a part body of "1", the result is "1". A name that is not present makes
     * indexOf return -1, and substring then throws.
     */
    private static String part(String multipart, String name) {
        String rest = multipart.substring(multipart.indexOf("name=\"" + name + "\""));
        return rest.substring(rest.indexOf("\r\n\r\n") + 4, rest.indexOf("\r\n--"));
    }

    @Test
    public void eachWallPagesByTheLastPostGuidOnItsOwnEndpoint() throws Exception {
        String[] endpoints = {"get_wall_posts", "get_wall_posts_private", "get_wall_posts_nz"};
        // type runs from 1 to 3 and selects endpoints[type - 1]. For example, type 2 must go to
        // get_wall_posts_private with lastPostGuid "post-2".
        for (int type = 1; type <= 3; type++) {
            RequestModel page = provider.getWallPosts("post-" + type, type, null);
            assertEquals("http://127.0.0.1:8080/" + endpoints[type - 1], page.getUrl());
            JSONObject body = new JSONObject(text(page.getEntity()));
            assertEquals("post-" + type, body.getString("lastPostGuid"));
            assertEquals("me", body.getString("subscriberGuid"));
        }
        // Type 4 with a subscriber guid: the body carries "fan-7" as subscriberGuid instead of the
        // signed-in "me", and "0" as the last post guid.
        RequestModel userWall = provider.getWallPosts("0", 4, "fan-7");
        assertEquals("http://127.0.0.1:8080/get_wall_posts_subscriber", userWall.getUrl());
        JSONObject body = new JSONObject(text(userWall.getEntity()));
        assertEquals("fan-7", body.getString("subscriberGuid"));
        assertEquals("0", body.getString("lastPostGuid"));
    }

    @Test
    public void aPostSendsItsTypeAndTextAndAFilePartOnlyWithMedia() throws Exception {
        // With no file, the entity is a URL-encoded form. Decoding it turns "hello+wall" back into
        // "hello wall", so the assertions can compare plain text.
        String textPost = URLDecoder.decode(text(provider.uploadWallPost(0, "hello wall", null).getEntity(null)), "UTF-8");
        assertTrue(textPost.contains("postType=0"));
        assertTrue(textPost.contains("postBody=hello wall"));
        assertTrue(textPost.contains("subscriberGuid=me"));
        // No "file" anywhere in the body shows that the file field is left out when the file
        // argument is null.
        assertFalse(textPost.contains("file"));

        // Three bytes are enough to give the params a real file to attach.
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        RequestParams params = provider.uploadWallPost(1, "caption", photo);
        String multipart = text(params.getEntity(new BlackholeHttpResponseHandler()));
        assertEquals("1", part(multipart, "postType"));
        assertEquals("caption", part(multipart, "postBody"));
        // The file part uses the temp file's own name as its filename.
        assertTrue(multipart.contains("name=\"file\"; filename=\"" + photo.getName() + "\""));
    }
}
