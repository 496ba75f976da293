/*
 * Tests the MRAID banner adapter under Robolectric. It covers loading a creative into a container,
 * impressions, mraid.open, close and unload, expand and resize over the activity's content,
 * invalid HTML and interrupted loads. It also tests the server-delivered banner adapter against a
 * local ad server. A dynamic proxy records each listener call as a string in events, and the tests
 * compare that list. Page scripts run through AdSdkExample.runAdScript.
 */
package com.belbelix.sdk.banner.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.banner.mediation.BannerMediationListener;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mraid.MRAIDWebView;
import com.belbelix.sdk.mraid.MraidJs;
import com.belbelix.sdk.mraid.R;
import com.belbelix.sdk.mraid.ui.ClosableLayout;
import com.belbelix.sdk.network.GetServerAdCall;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.Callbacks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubadserver.StubAdServer;

/** J5 (an MRAID creative as a banner, its JS commands), J11 (a server-delivered banner). */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    /**
     * JUnit creates one instance per test, so each test gets a fresh activity, container and event
     * list.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final FrameLayout container = new FrameLayout(activity);
    final List<String> events = new ArrayList<>();
    final BannerMediationListener listener = (BannerMediationListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{BannerMediationListener.class}, (p, m, a) -> {
                // Records the method name plus the first argument, if any: onBannerShow([i])
                // becomes "onBannerShow [i]". Returning null suits listener methods, which return
                // void.
                events.add(m.getName() + (a == null ? "" : " " + a[0]));
                return null;
            });
    final Callbacks callbacks;

    public BannerTest() throws Exception {
        activity.setContentView(container);
        // One impression URL "i" and one click URL "c", so events show which list each callback
        // received.
        callbacks = new Callbacks(new JSONObject("{\"impressionUrls\":[\"i\"],\"clickUrls\":[\"c\"]}"));
    }

    /**
     * Returns a banner already past page load. At that point events hold onStartLoad and
     * onBannerLoaded.
     */
    BelbelixBannerAdapter loaded() throws Exception {
        BelbelixBannerAdapter banner = new BelbelixBannerAdapter(activity, container, "<p>ad</p>", callbacks, listener);
        banner.loadAd();
        MRAIDWebView webView = webView(banner);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        return banner;
    }

    static MRAIDWebView webView(BelbelixBannerAdapter banner) {
        // The web view is the MRAIDView's first child. mraidView is null after an interrupted
        // load.
        return (MRAIDWebView) banner.mraidView.getChildAt(0);
    }

    @Test
    public void j5_mraidBanner() throws Exception {
        BelbelixBannerAdapter banner = loaded();
        assertEquals(1, container.getChildCount());
        assertSame(banner.mraidView, container.getChildAt(0));
        // Two calls give two onBannerShow events; repeated impressions are not merged.
        banner.registerImpression();
        banner.registerImpression();
        // Empty HTML means only the given calls run. Two opens give one onBannerClicked but two
        // started activities.
        AdSdkExample.runAdScript(webView(banner), "", "mraid.open('https://a.org/'); mraid.open('https://b.org/');");
        assertEquals(Arrays.asList("onStartLoad", "onBannerLoaded", "onBannerShow [i]", "onBannerShow [i]",
                "onBannerClicked [c]"), events);
        // The first intent taken is the second open's, and the next is the first open's: the
        // shadow hands them back last in, first out.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Arrays.asList("https://a.org/", "https://b.org/"),
                Arrays.asList(shadowOf(activity).getNextStartedActivity().getDataString(), browser.getDataString()));
        // close reports onBannerClose; unload then reports onFailedToLoad with ERROR.
        AdSdkExample.runAdScript(webView(banner), "", "mraid.close(); mraid.unload();");
        // Indices 5 and 6 follow the five events asserted above.
        assertEquals(Arrays.asList("onBannerClose", "onFailedToLoad ERROR"), events.subList(5, 7));
    }

    @Test
    public void expandAndResizeOverTheActivity() throws Exception {
        BelbelixBannerAdapter banner = loaded();
        ViewGroup content = activity.findViewById(android.R.id.content);
        MRAIDWebView webView = webView(banner);
        // Expand moves the web view into a ClosableLayout added as the second child of the
        // activity's content view.
        AdSdkExample.runAdScript(webView, "", "mraid.expand();");
        ClosableLayout closable = (ClosableLayout) content.getChildAt(1);
        assertSame(closable, webView.getParent().getParent());
        // no resize while expanded: the ad's error listener hears why
        AdSdkExample.runAdScript(webView, "", "mraid.setResizeProperties({width: 100, height: 60, offsetX: 0, offsetY: 0});"
                + "mraid.resize();");
        // The refusal reaches the page as JavaScript evaluated on the web view. This replays that
        // last script in a fresh scope with an error listener attached and returns the message the
        // listener heard.
        assertEquals("Cannot resize in state expanded", MraidJs.run(activity, new MraidJs.Commands(),
                "var heard; mraid.addEventListener('error', function (message) { heard = message; });",
                shadowOf(webView).getLastEvaluatedJavascript(), "heard"));
        // Closing undoes the expand: the overlay goes, the web view returns to mraidView, and
        // onBannerClose is the third event.
        closable.findViewById(R.id.close).performClick();
        assertEquals(1, content.getChildCount());
        assertSame(banner.mraidView, webView.getParent());
        assertEquals("onBannerClose", events.get(2));

        // A width of 400 is over the allowed maximum, whose width the message gives as 320. The
        // resize is refused through fireErrorEvent.
        AdSdkExample.runAdScript(webView, "", "mraid.setResizeProperties({width: 400, height: 50, offsetX: 0, offsetY: 0});"
                + "mraid.resize();");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript(), shadowOf(webView).getLastEvaluatedJavascript().startsWith(
                "mraid.fireErrorEvent('Cannot show the ad within the max allowed size [320x"));
        // At offsetX 280 a 100-wide view would end at 380. The asserted left margin 220 is 320 −
        // 100, which puts its right edge at the 320 limit.
        AdSdkExample.runAdScript(webView, "", "mraid.setResizeProperties({width: 100, height: 60, offsetX: 280, offsetY: 0});"
                + "mraid.resize();");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getChildAt(1).getLayoutParams();
        assertEquals(Arrays.asList(100, 60, 220), Arrays.asList(params.width, params.height, params.leftMargin));
        // A resize also hosts the web view in an overlay, as content's second child.
        assertSame(content.getChildAt(1), webView.getParent().getParent());
    }

    @Test
    public void invalidAndInterruptedBanners() throws Exception {
        try {
            // Empty HTML is rejected by the constructor itself.
            new BelbelixBannerAdapter(activity, container, "", callbacks, listener);
            fail();
        } catch (InvalidConfigurationException e) {
            assertEquals("MRAID controller received illegal one or more parameters", e.getMessage());
        }
        BelbelixBannerAdapter banner = new BelbelixBannerAdapter(activity, container, "<p>ad</p>", callbacks, listener);
        banner.loadAd();
        // After an interrupt, a second interrupt, an impression and a new load add no events, and
        // mraidView stays null.
        banner.interruptLoadAd();
        banner.interruptLoadAd();
        banner.registerImpression();
        banner.loadAd();
        assertNull(banner.mraidView);
        assertEquals(Arrays.asList("onStartLoad", "onFailedToLoad ERROR"), events);
    }

    void loadServerBanner(String adUnit) throws Exception {
        // Offers no mediation networks and builds a new storage for each call.
        ServerAdBannerMediationAdapter banner = new ServerAdBannerMediationAdapter(activity, container,
                new GetServerAdCommand(BannerSize.BANNER_SIZE_320x50), new GetServerAdCall(adUnit,
                Collections.<String>emptySet(), AdType.BANNER, new AdUnitStorage(), new HttpClient()), listener);
        // An impression before loading reports nothing.
        banner.registerImpression();
        banner.loadAd();
        // The load finishes asynchronously. This polls up to 200 × 20 ms, about 4 seconds, idling
        // the main looper so posted callbacks run, and stops at the first event.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An impression after a successful load reports onBannerShow.
        banner.registerImpression();
    }

    @Test
    public void j11_serverBanner() throws Exception {
        StubAdServer server = StubAdServer.start(0);
        try {
            Belbelix.adServer = server.url();
            server.addAd("u", "<p>ad</p>");
            loadServerBanner("u");
            // The impression goes to a tracking URL built from the server's address and the unit
            // name.
            assertEquals(Arrays.asList("onStartLoad", "onBannerShow [" + server.url() + "track/impression/u/0]"), events);
            events.clear();
            // A unit the server does not hold: the load fails with ERROR, and the later impression
            // reports nothing.
            loadServerBanner("no-ads");
            assertEquals(Arrays.asList("onFailedToLoad ERROR"), events);
        } finally {
            server.stop();
        }
    }
}
