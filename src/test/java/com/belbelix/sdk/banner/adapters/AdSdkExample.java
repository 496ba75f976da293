/*
 * Runs the SDK end to end in one Robolectric test, which main can also run outside a test runner.
 * Part 1 points the SDK at a local ad server and registers a mediation config. It then loads a
 * banner ad through GetServerAdCall and keeps the parsed reply in the static serverAd. Part 2
 * builds the banner through the registry by that config's name. The registered builder reads
 * serverAd, so part 1 must finish first. A tap is played by running the ad's own script with
 * MraidJs; its mraid.open reaches the listener and starts an activity.
 */
package com.belbelix.sdk.banner.adapters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.banner.mediation.BannerMediationAdapter;
import com.belbelix.sdk.banner.mediation.BannerMediationAdapterBuilder;
import com.belbelix.sdk.banner.mediation.BannerMediationAdapterRegistry;
import com.belbelix.sdk.banner.mediation.BannerMediationListener;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapterRegistry;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mraid.MRAIDWebView;
import com.belbelix.sdk.mraid.MraidJs;
import com.belbelix.sdk.network.GetServerAdCall;
import com.belbelix.sdk.network.http.HttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubadserver.StubAdServer;

/**
 * Example of the ad SDK, run under Robolectric (the SDK's Android host here) against the stand-in
 * ad server. Part 1: registers a mediation config, runs an ad request through the handshake and
 * prints the parsed reply. Part 2: shows that ad as an MRAID banner in an activity; a tap runs the
 * ad's JavaScript (in Rhino, with the SDK's mraid.js: Robolectric's WebView runs none), whose
 * mraid.open reaches the banner's listener. Run: see the README, section "Ad SDK".
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {
    /**
     * Holds one inline script. runAdScript extracts its body and later calls tap() in the same
     * scope, so the function name here must match the call in the test.
     */
    static final String AD = "<script>function tap() { mraid.open('https://example.org/offer'); }</script>"
            + "<div onclick=\"tap()\">Belgian chocolate, 20% off</div>";

    /**
     * Prints each failure's trace and exits with 0 on success and 1 otherwise, so a shell can
     * check the outcome.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AdSdkExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Reply of part 1's request, read by ServerBannerBuilder. It must be set before the registry
     * builds a banner for this network.
     */
    static ShowAdCommand serverAd;

    /** The ad server's own network, as a mediation config: its banners show the fetched server ad. */
    public static class ServerConfig implements MediationConfig {
        /**
         * Key under which the registries find this config, and the network name offered in the ad
         * request.
         */
        public String name() { return "belbelix"; }
        public boolean available() { return true; }
        /**
         * A class name, not an instance: the registry creates the builder from it.
         */
        public String getBannerAdapterBuilder() { return ServerBannerBuilder.class.getName(); }
        /**
         * Empty builder name for interstitials. MediationTest shows the registries report such a
         * network as not supported for that ad type.
         */
        public String getInterstitialAdapterBuilder() { return ""; }
    }

    /** Builds the banner adapter of the fetched server ad. */
    public static class ServerBannerBuilder implements BannerMediationAdapterBuilder {
        public BannerMediationAdapter build(Activity activity, ViewGroup container, MediationConfig config,
                AdRequestData data, BannerMediationListener listener, MediationLogger logger)
                throws InvalidConfigurationException {
            // Ignores config, data and logger, and wraps part 1's HTML and tracking callbacks in
            // an adapter that reports to the given listener.
            return new BelbelixBannerAdapter(activity, container, serverAd.getHtml(), serverAd.getCallbacks(), listener);
        }
    }

    /** Prints the banner's events. */
    static class PrintingListener implements BannerMediationListener {
        public void onStartLoad() { System.out.println("banner: onStartLoad"); }
        public void onBannerLoaded() { System.out.println("banner: onBannerLoaded"); }
        public void onFailedToLoad(AdapterStatus status) { System.out.println("banner: onFailedToLoad " + status); }
        public void onBannerShow(List<String> urls) { System.out.println("banner: onBannerShow " + urls); }
        /**
         * Prints only the click URLs; the impression URLs are passed in but not shown.
         */
        public void onBannerClicked(List<String> clickUrls, List<String> impressionUrls) {
            System.out.println("banner: onBannerClicked " + clickUrls);
        }
        public void onBannerClose() { System.out.println("banner: onBannerClose"); }
    }

    /** Runs the ad's scripts, after the SDK's mraid.js, and then call, as the page's JavaScript would. */
    static void runAdScript(MRAIDWebView webView, String html, String call) throws Exception {
        List<String> scripts = new ArrayList<>();
        // The non-greedy, DOTALL pattern takes each script body on its own, even across lines.
        // Only bare <script> tags match.
        Matcher script = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL).matcher(html);
        while (script.find()) {
            scripts.add(script.group(1));
        }
        // The call runs last, after the ad's scripts have defined the functions it may use.
        scripts.add(call);
        // Runs the scripts in Rhino, wired to the web view's registered "mraidBridge" interface,
        // so mraid calls reach the SDK's Java side.
        MraidJs.run(webView.getContext(), shadowOf(webView).getJavascriptInterface("mraidBridge"), scripts.toArray(new String[0]));
        // Drains the main looper so that work the bridge posted, such as listener calls or
        // starting an activity, has run before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // Activity taken through setup so it can host the banner and record activities it starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.stream = System.out; // the SDK logs each request and reply
        // Port 0 lets the server pick a free port; url() then gives the address to hand to the
        // SDK.
        StubAdServer server = StubAdServer.start(0);
        try {
            System.out.println("== part 1: mediation config, ad request through the handshake");
            // SDK-wide static address that the ad request below goes to.
            Belbelix.adServer = server.url();
            // The unit name must equal the one the request asks for.
            server.addAd("home-banner", AD);
            MediationAdapterRegistry.add(new ServerConfig());
            // Reads the config back by name to show it is registered. The name is then the network
            // used for the request and for the registry.
            String network = MediationAdapterRegistry.get("belbelix").name();
            System.out.println("registered mediation config: " + network);

            AdUnitStorage storage = new AdUnitStorage();
            // Offers only this network, as a banner. The storage receives the handshake the call
            // obtains.
            GetServerAdCall call = new GetServerAdCall("home-banner", Collections.singleton(network),
                    AdType.BANNER, storage, new HttpClient());
            // Loads on this thread and returns the parsed reply, whose HTML and callbacks part 2
            // uses.
            serverAd = call.load(activity, new GetServerAdCommand(BannerSize.BANNER_SIZE_320x50));
            System.out.println("handshake: key " + storage.getHandshakeKey() + ", valid " + storage.hasValidHandshake());
            System.out.println("reply: status " + serverAd.getStatus() + ", html " + serverAd.getHtml());
            System.out.println("  impressionUrls " + serverAd.getCallbacks().impressionUrls
                    + ", clickUrls " + serverAd.getCallbacks().clickUrls);

            System.out.println("== part 2: the ad as an MRAID banner in an activity");
            // Stops echoing SDK logs, so part 2 prints only the listener's lines.
            ShadowLog.stream = null;
            FrameLayout container = new FrameLayout(activity);
            activity.setContentView(container);
            // The registry calls ServerBannerBuilder, which always returns a
            // BelbelixBannerAdapter, so the cast holds.
            BelbelixBannerAdapter banner = (BelbelixBannerAdapter) BannerMediationAdapterRegistry.build(network,
                    activity, container, new AdRequestData(), new PrintingListener(), new MediationLogger() { });
            banner.loadAd();
            MRAIDWebView webView = (MRAIDWebView) banner.mraidView.getChildAt(0);
            // Robolectric's web view loads nothing, so the page-finished callback is fired by hand
            // to complete the load.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
            System.out.println("container holds the MRAIDView: " + (container.getChildAt(0) == banner.mraidView));
            // Reports the reply's impression URLs through onBannerShow.
            banner.registerImpression();
            System.out.println("tap on the ad: its script calls mraid.open");
            runAdScript(webView, serverAd.getHtml(), "tap()");
            // Expected: the intent started for the link the ad opened.
            System.out.println("activity started: " + shadowOf(activity).getNextStartedActivity());
        } finally {
            // Stops the server even when a step throws.
            server.stop();
        }
    }
}
