/*
 * Drives ServerResponseHandler's onSuccess and onFailure directly with hand-written bodies and
 * records which callback fires in the calls list. The handler reads a Response/Status/Message/Data
 * envelope and uses a Gson TypeToken to decode Data as a list of City. Codes 1, 2, 0 and -2, and
 * badly shaped envelopes, are each traced to their callback. The special codes go to a listener
 * set with setSpecialResponseListener, when one is set.
 */
package fm.nassifzeytoun.datalayer.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.datalayer.Models.City;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServerResponseHandlerTest.App.class)
public class ServerResponseHandlerTest {

    /**
     * onCreate is overridden without calling super, so ApplicationContext's own startup does not
     * run, while an ApplicationContext still exists as the application.
     */
    public static class App extends ApplicationContext {
        @Override
        public void onCreate() {
        }
    }

    /**
     * JUnit creates a new test instance for each test, so calls starts empty in every test and
     * collects entries from every handler that test makes.
     */
    private final List<String> calls = new ArrayList<>();

    private ServerResponseHandler<ArrayList<City>> handler() {
        // The TypeToken names the whole envelope type so that Data is decoded as ArrayList<City>.
        // The success callback records the first city's id and name and the message. For example,
        // Data [{"id":7,"name":"Beirut"}] with Message "ok" records "success 7 Beirut ok".
        ServerResponseHandler<ArrayList<City>> h = new ServerResponseHandler<ArrayList<City>>(
                new TypeToken<ServerResponse<ArrayList<City>>>() {}.getType()) {
            @Override
            public void onServerSuccess(ArrayList<City> data, String message) {
                calls.add("success " + data.get(0).getId() + " " + data.get(0).getName() + " " + message);
            }

            @Override
            public void onServerFailure(String error) {
                calls.add("failure " + error);
            }

            @Override
            public void onDataError(String error) {
                calls.add("dataError");
            }

            @Override
            public void onConnectivityError(String error) {
                calls.add("connectivity " + error);
            }

            @Override
            public void onEmailNotVerified(String error) {
                calls.add("notVerified " + error);
            }
        };
        return h;
    }

    private void reply(ServerResponseHandler<?> h, String body) throws Exception {
        // Status 200 with no headers, using the overload that takes already-parsed JSON.
        h.onSuccess(200, null, new JSONObject(body));
    }

    @Test
    public void successWhenResponseOrStatusIsOne() throws Exception {
        // Either Response or Status equal to 1 counts as success.
        reply(handler(), "{\"Response\":1,\"Message\":\"ok\",\"Data\":[{\"id\":7,\"name\":\"Beirut\"}]}");
        reply(handler(), "{\"Status\":1,\"Message\":\"ok\",\"Data\":[{\"id\":8,\"name\":\"Tyre\"}]}");
        assertEquals(2, calls.size());
        assertEquals("success 7 Beirut ok", calls.get(0));
        assertEquals("success 8 Tyre ok", calls.get(1));
    }

    @Test
    public void otherCodesGoToTheirCallbacks() throws Exception {
        final List<String> special = new ArrayList<>();
        ServerResponseHandler<ArrayList<City>> blocked = handler();
        // Only this handler has a special-response listener; the others are built without one.
        blocked.setSpecialResponseListener(new ServerResponseHandler.SpecialResponse() {
            @Override
            public void onSpecialResponse(String message) {
                special.add(message);
            }
        });

        // Response 2 goes to onEmailNotVerified with the server's message.
        reply(handler(), "{\"Response\":2,\"Message\":\"verify first\",\"Data\":null}");
        // Response -2 and Status 2 both reach the listener with their message and add nothing to
        // calls.
        reply(blocked, "{\"Response\":-2,\"Message\":\"blocked\",\"Data\":null}");
        reply(blocked, "{\"Status\":2,\"Message\":\"stop\",\"Data\":null}");
        // With no listener, Response -2 reaches no callback at all, so neither list grows.
        reply(handler(), "{\"Response\":-2,\"Message\":\"nobody listens\",\"Data\":null}");
        // Response and Status both 0 go to onServerFailure with the message.
        reply(handler(), "{\"Response\":0,\"Status\":0,\"Message\":\"wrong password\",\"Data\":null}");

        assertEquals("[blocked, stop]", special.toString());
        assertEquals("[notVerified verify first, failure wrong password]", calls.toString());
    }

    @Test
    public void malformedEnvelopeBecomesDataError() throws Exception {
        // Data of the wrong shape, an envelope with only Response, and null Data on a success code
        // each end in onDataError, not in success or failure.
        reply(handler(), "{\"Response\":1,\"Message\":\"ok\",\"Data\":\"not a list\"}");
        reply(handler(), "{\"Response\":0}");
        reply(handler(), "{\"Response\":1,\"Message\":\"ok\",\"Data\":null}");
        assertEquals(3, calls.size());
        for (String call : calls) {
            assertTrue(call, call.equals("dataError"));
        }
    }

    @Test
    public void unparsableOrErrorBodyIsAConnectivityError() throws Exception {
        ServerResponseHandler<ArrayList<City>> h = handler();
        // Synchronous mode makes the byte-array onSuccess run its callbacks on this thread, so
        // calls can be checked right after the call returns.
        h.setUseSynchronousMode(true);
        // A truncated body cannot be parsed as JSON and is reported through onConnectivityError.
        h.onSuccess(200, null, "{\"Response\":1,".getBytes("UTF-8"));
        assertEquals(calls.toString(), 1, calls.size());
        assertTrue(calls.toString(), calls.get(0).startsWith("connectivity "));

        calls.clear();
        // An HTTP failure reports a fixed message, whatever the status code and body.
        h.onFailure(500, null, "Internal error", new Exception("500"));
        assertEquals("[connectivity Could not reach the server. Please try again.]", calls.toString());
    }
}
