package com.belbelix.sdk.network;

import android.content.Context;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.MediationAdapterRegistry;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.network.http.HttpClient;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubadserver.StubAdServer;

/**
 * Example of the ad SDK, run under Robolectric (the SDK's Android host here) against the stand-in
 * ad server: registers a mediation config, runs an ad request through the handshake and prints the
 * parsed reply. Run: see the README, section "Ad SDK".
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AdSdkExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The ad server's own network, as a mediation config. */
    public static class ServerConfig implements MediationConfig {
        public String name() { return "belbelix"; }
        public boolean available() { return true; }
        public String getBannerAdapterBuilder() { return ""; }
        public String getInterstitialAdapterBuilder() { return ""; }
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out; // the SDK logs each request and reply
        StubAdServer server = StubAdServer.start(0);
        try {
            Belbelix.adServer = server.url();
            server.addAd("home-banner", "<html><body><a href=\"#\" onclick=\"mraid.open('https://example.org/')\">Ad</a></body></html>");
            MediationAdapterRegistry.add(new ServerConfig());
            String network = MediationAdapterRegistry.get("belbelix").name();
            System.out.println("registered mediation config: " + network);

            Context context = RuntimeEnvironment.getApplication();
            AdUnitStorage storage = new AdUnitStorage();
            GetServerAdCall call = new GetServerAdCall("home-banner", Collections.singleton(network),
                    AdType.BANNER, storage, new HttpClient());
            ShowAdCommand ad = call.load(context, new GetServerAdCommand(BannerSize.BANNER_SIZE_320x50));
            System.out.println("handshake: key " + storage.getHandshakeKey() + ", valid " + storage.hasValidHandshake());
            System.out.println("reply: status " + ad.getStatus() + ", html " + ad.getHtml());
            System.out.println("  impressionUrls " + ad.getCallbacks().impressionUrls + ", clickUrls " + ad.getCallbacks().clickUrls);
        } finally {
            server.stop();
        }
    }
}
