/*
 * Tests ApiClient in two ways. One is how buildQueryUrl joins a path and parameters. The other is
 * how request reports each kind of failure to a JsonCallback as a status, an error code and a
 * message map. The failures come in turn from the fake backend, from a local MockWebServer, from
 * that server once shut down, and from a host that cannot be resolved. The get helper turns the
 * asynchronous callback into a returned array by idling the main looper until a result arrives.
 */
package com.dranevan.assetandroid.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** ApiClient's query URLs and how it hands failures to the screens (status, code, message map). */
public class ApiClientTest extends AppTestBase {

    @Test
    public void buildQueryUrl() {
        Map<String, String> params = new LinkedHashMap<>();
        // A null map and an empty map both give the bare path, with no trailing "?".
        assertEquals("/versions/latest", ApiClient.buildQueryUrl("/versions/latest", null));
        assertEquals("/versions/latest", ApiClient.buildQueryUrl("/versions/latest", params));
        params.put("version", "1.0");
        params.put("channel", "2");
        // LinkedHashMap keeps insertion order, so the query lists version first and then channel,
        // joined by "&" after a single "?".
        assertEquals("/versions/latest?version=1.0&channel=2", ApiClient.buildQueryUrl("/versions/latest", params));
    }

    @Test
    public void failuresAreMappedToStatusCodeAndMessage() throws Exception {
        // a backend 4xx with a JSON body: passed on as it is
        Object[] r = get("/user/profile");
        // The fake backend refuses the unauthenticated profile request. Its 401 status comes
        // through with error code 0, and its JSON body is passed on with code 401.
        assertEquals(401, r[0]);
        assertEquals(0, r[1]);
        assertEquals(401, ((Map) r[2]).get("code"));

        // an error body that is not JSON: a local -980 message
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(502).setHeader("Content-Type", "text/html").setBody("<html>Bad Gateway</html>"));
        server.start();
        // Points the client at the mock server. The trailing slash of its root URL is stripped so
        // that joining "/user/profile" gives no double slash.
        System.setProperty("asset.api.baseUrl", server.url("").toString().replaceAll("/$", ""));
        r = get("/user/profile");
        assertEquals(502, r[0]);
        assertEquals(-980, ((Map) r[2]).get("code"));
        // A non-JSON body with a 502 keeps the status but gets the local -980 code and the
        // unexpected-server message.
        assertEquals(str(R.string.http_error_msg_ser_unexpectedly), ((Map) r[2]).get("msg"));

        // transport failures: a refused connection -999, an unknown host -900
        server.shutdown();
        r = get("/user/profile");
        // With the server shut down the connection is refused; no HTTP status exists, so status is
        // -1, with code -999 and the unknown-error message.
        assertEquals(-1, r[0]);
        assertEquals(-999, r[1]);
        assertEquals(str(R.string.http_error_msg_unknown), ((Map) r[2]).get("msg"));
        // Hosts under .invalid never resolve, which produces the -900 local-network failure.
        System.setProperty("asset.api.baseUrl", "http://no-such-host.invalid");
        r = get("/user/profile");
        assertEquals(-900, r[1]);
        assertEquals(str(R.string.http_error_msg_local), ((Map) r[2]).get("msg"));
    }

    /** A GET as the screens make it: {status, code, map} once the callback ran on the main thread. */
    private static Object[] get(String path) throws InterruptedException {
        // Slots are status, error code and map; onSuccess leaves the code slot null.
        Object[] got = new Object[3];
        ApiClient.getInstance().request(HttpMothod.GET, path, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map response) { got[0] = 200; got[2] = response; }

            @Override
            public void onFailure(int statusCode, int errorCode, Map errorResponse) {
                got[0] = statusCode; got[1] = errorCode; got[2] = errorResponse;
            }
        });
        // The request runs off the main thread and the callback is posted to the main looper. Up
        // to 500 rounds of idling and sleeping 20 ms give it about ten seconds, after which the
        // array is returned with nulls.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got;
    }

    private static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }
}
