/*
 * These tests check GetServerAdCall and HandshakeCall, which obtain a handshake kept in
 * AdUnitStorage before sending the ad request. FakeClient replaces the HTTP client with a queue of
 * canned replies, one taken per request, and records each request's URL and body. This lets a test
 * script the handshake and ad replies in order and count what was sent. One test runs the real
 * HttpClient against a StubAdServer, one checks the request JSON builders, and the rest walk the
 * error paths: server errors, do-not-disturb, empty or invalid replies, expired handshakes and a
 * missing endpoint.
 */
package com.belbelix.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.HttpResponse;
import com.belbelix.sdk.network.parser.ResponseParsingException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubadserver.StubAdServer;

/** J2 (an API call through the handshake), J3 (the request JSON) and the call's error paths. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallTest {
    static final String HANDSHAKE = "{\"status\":\"OK\",\"handshake\":{\"key\":\"k\",\"ttl\":5}}";

    /** Answers queued replies and keeps the requests' URLs and bodies. */
    static class FakeClient extends HttpClient {
        final ArrayDeque<HttpResponse> replies = new ArrayDeque<>();
        final List<String> sent = new ArrayList<>();

        FakeClient reply(int code, String body) {
            replies.add(new HttpResponse(code, body));
            return this;
        }

        @Override
        public HttpResponse execute(HttpRequest request) {
            // Each request is recorded as its URL, a space and its UTF-8 body, so tests can search
            // the JSON that was sent.
            sent.add(request.getUrl() + " " + new String(request.getBody().getContent(), StandardCharsets.UTF_8));
            // An empty queue makes remove() throw, so a request the test did not script fails it.
            return replies.remove();
        }
    }

    final Context context = RuntimeEnvironment.getApplication();
    final AdUnitStorage storage = new AdUnitStorage();

    GetServerAdCall call(HttpClient client) {
        return call(storage, client);
    }

    static GetServerAdCall call(AdUnitStorage storage, HttpClient client) {
        // The call uses ad unit "u", no client adapters and the banner type.
        return new GetServerAdCall("u", Collections.<String>emptySet(), AdType.BANNER, storage, client);
    }

    ShowAdCommand load(HttpClient client) throws Exception {
        return call(client).load(context, new GetServerAdCommand(BannerSize.BANNER_SIZE_320x50));
    }

    @Test
    public void j2_adCallThroughHandshakeAgainstTheAdServer() throws Exception {
        StubAdServer server = StubAdServer.start(0);
        try {
            // The SDK is pointed at the stub server, which the real HttpClient then reaches.
            Belbelix.adServer = server.url();
            server.addAd("u", "<p>ad</p>");
            ShowAdCommand ad = load(new HttpClient());
            assertEquals(ResponseStatus.OK, ad.getStatus());
            assertEquals("<p>ad</p>", ad.getHtml());
            assertEquals(1, ad.getCallbacks().clickUrls.size());
            assertTrue(storage.hasValidHandshake());
            // 1800000 ms is 30 minutes.
            assertEquals(Long.valueOf(1800000L), storage.getAdPoolSettings().adUnitTtlMillis);
        } finally {
            server.stop();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void j3_requestJson() throws Exception {
        // With a null key the handshake object is empty, and with "k" it carries that key.
        assertEquals("{}", ApiRequest.buildHandshakeKey(null).toString());
        assertEquals("{\"key\":\"k\"}", ApiRequest.buildHandshakeKey("k").toString());
        assertEquals("{\"id\":\"u\",\"type\":\"NATIVE\"}", ApiRequest.buildAdUnit("u", AdType.NATIVE).toString());
        // For the interstitial size the unit carries the screen's dp size, here w 640 and h 360,
        // and no type field.
        assertEquals("{\"id\":\"u\",\"size\":{\"w\":640,\"h\":360}}",
                ApiRequest.buildAdUnit(context, "u", BannerSize.BANNER_SIZE_INTERSTITIAL, AdType.VIDEO).toString());
        assertNull(ApiRequest.buildCarrier(null));
        JSONObject inventory = ApiRequest.buildInventory(context, Collections.singleton("net"));
        assertEquals("ANDROID", inventory.getJSONObject("device").getString("platform"));
        assertEquals("net", inventory.getJSONObject("sdk").getJSONArray("clientAdapters").get(0));
        // With no client adapters the "clientAdapters" key is left out rather than sent empty.
        assertFalse(ApiRequest.buildInventory(context, Collections.<String>emptySet()).getJSONObject("sdk").has("clientAdapters"));
    }

    /**
     * The exception class must match exactly, not as a subclass. fail() throws an AssertionError,
     * which the catch of Exception does not take, so it still fails the test.
     */
    static void assertThrows(Class<?> type, String message, Runnable0 run) {
        try {
            run.run();
            fail("no " + message);
        } catch (Exception e) {
            assertEquals(type, e.getClass());
            assertEquals(message, e.getMessage());
        }
    }

    interface Runnable0 {
        /**
         * Unlike Runnable, this may throw checked exceptions, as load and execute do.
         */
        void run() throws Exception;
    }

    @Test
    public void serverErrorsResetTheHandshakeAndStartDoNotDisturb() throws Exception {
        // The handshake succeeds, then the ad request gets a 500.
        FakeClient client = new FakeClient().reply(200, HANDSHAKE).reply(500, null);
        assertThrows(ServerException.class, "Ad server internal error occurred.", () -> load(client));
        assertFalse(storage.hasValidHandshake());
        assertTrue(storage.isDoNotDisturb());
        // the next call needs a handshake, which do-not-disturb refuses before sending anything
        assertThrows(ServerException.class, "DoNotDisturb for <u>", () -> load(client));
        // Only the first handshake and the failed ad request went out.
        assertEquals(2, client.sent.size());

        AdUnitStorage other = new AdUnitStorage();
        FakeClient client4xx = new FakeClient().reply(200, HANDSHAKE).reply(404, "{}");
        // A 404 ends in an IOException carrying the status, and it also drops the handshake and
        // starts do-not-disturb.
        assertThrows(IOException.class, "Server response status is: 404",
                () -> call(other, client4xx).execute(context));
        assertFalse(other.hasValidHandshake());
        assertTrue(other.isDoNotDisturb());
    }

    @Test
    public void doNotDisturbWindowComesFromTheServer() throws Exception {
        // a window of 0 minutes lets the next call through at once
        FakeClient client = new FakeClient()
                .reply(200, "{\"status\":\"OK\",\"handshake\":{\"key\":\"k\",\"ttl\":5},\"doNotDisturb\":{\"minutes\":0}}")
                .reply(503, null).reply(200, HANDSHAKE).reply(200, "{\"status\":\"OK\",\"html\":\"x\"}");
        // The 503 fails as a server error, but the zero-minute window leaves do-not-disturb off.
        assertThrows(ServerException.class, "Ad server internal error occurred.", () -> load(client));
        assertFalse(storage.isDoNotDisturb());
        // The lost handshake is fetched again from the third reply before the fourth reply
        // supplies the ad.
        assertEquals("x", load(client).getHtml());
    }

    @Test
    public void emptyAndInvalidReplies() throws Exception {
        FakeClient client = new FakeClient().reply(200, HANDSHAKE).reply(204, null)
                .reply(200, "{\"status\":\"ERROR\"}").reply(200, "not json");
        ShowAdCommand empty = load(client);
        // A 204 reply gives an EMPTY status with no HTML and keeps the handshake key.
        assertEquals(ResponseStatus.EMPTY, empty.getStatus());
        assertNull(empty.getHtml());
        assertEquals("k", storage.getHandshakeKey());
        // Status "ERROR" is not accepted as a response status and fails with IOException.
        assertThrows(IOException.class, "Invalid ResponseStatus: <ERROR>", () -> load(client));
        try {
            // A body that is not JSON fails with ResponseParsingException.
            load(client);
            fail();
        } catch (ResponseParsingException expected) {
        }
        // a handshake reply without a handshake leaves the call without one
        assertThrows(ServerException.class, "Handshake is empty or expired <u>",
                () -> call(new AdUnitStorage(), new FakeClient().reply(204, null)).execute(context));
        assertThrows(ServerException.class, "Handshake is empty or expired <u>",
                () -> call(new AdUnitStorage(), new FakeClient().reply(200, "{\"status\":\"OK\"}")).execute(context));
    }

    @Test
    public void expiredHandshakeIsRenewedWithThePreviousKey() throws Exception {
        FakeClient client = new FakeClient().reply(200, "{\"status\":\"OK\",\"handshake\":{\"key\":\"old\",\"ttl\":0}}")
                .reply(200, HANDSHAKE).reply(200, "{\"status\":\"OK\",\"html\":\"x\"}");
        // With a TTL of 0 the stored handshake is already expired, so the first load fails after
        // its handshake.
        assertThrows(ServerException.class, "Handshake is empty or expired <u>", () -> load(client));
        assertEquals("x", load(client).getHtml());
        // The renewing handshake request still sends the old key.
        assertTrue(client.sent.get(1).contains("\"handshake\":{\"key\":\"old\"}"));
        // The ad request sends the renewed key "k" together with the unit's 320x50 size.
        assertTrue(client.sent.get(2).endsWith("\"handshake\":{\"key\":\"k\"},\"adUnit\":{\"id\":\"u\",\"size\":{\"w\":320,\"h\":50}}}"));
    }

    @Test
    public void noEndpointSendsNothing() throws Exception {
        FakeClient client = new FakeClient().reply(200, HANDSHAKE);
        // Overriding buildUrl to return an empty string stands for a call with no endpoint.
        HandshakeCall noUrl = new HandshakeCall("u", Collections.<String>emptySet(), AdType.NATIVE, storage, client) {
            @Override
            String buildUrl(Context context) {
                return "";
            }
        };
        assertThrows(IOException.class, "Endpoint not found for <u>", () -> noUrl.execute(context));
        // The call fails before using the client, so nothing is sent and the queued reply is left
        // unused.
        assertTrue(client.sent.isEmpty());
    }
}
