/*
 * Tests the mediation registries and the banner reuse check. Configs added to
 * MediationAdapterRegistry are found by name by the banner and interstitial registries. Each
 * registry builds adapters from the builder class the config names. One Builder serves both types
 * and returns fixed adapters, so the tests can check identity. A disabled network, an empty,
 * missing or wrongly typed builder, and an unknown name each end in InvalidConfigurationException
 * whose message names the ad type. BannerAdValidator accepts a banner only when its context, size
 * and container all match.
 */
package com.belbelix.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.banner.mediation.BannerMediationAdapter;
import com.belbelix.sdk.banner.mediation.BannerMediationAdapterBuilder;
import com.belbelix.sdk.banner.mediation.BannerMediationAdapterRegistry;
import com.belbelix.sdk.banner.mediation.BannerMediationListener;
import com.belbelix.sdk.banner.validators.BannerAdValidator;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationAdapter;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationAdapterBuilder;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationAdapterRegistry;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationListener;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1 (mediation registries) and J10 (banner reuse check). */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    /**
     * Binary name with "$", the form a lookup of a nested class by name needs.
     */
    static final String BUILDER = MediationTest.class.getName() + "$Builder";

    /** A network config as the registries read it. */
    public static class Config implements MediationConfig {
        final String name;
        final boolean available;
        final String builder;

        public Config(String name, boolean available, String builder) {
            this.name = name;
            this.available = available;
            this.builder = builder;
        }

        public String name() { return name; }
        public boolean available() { return available; }
        public String getBannerAdapterBuilder() { return builder; }
        /**
         * Both ad types name the same class, so Builder implements both builder interfaces.
         */
        public String getInterstitialAdapterBuilder() { return builder; }
    }

    /**
     * Every method returns null; only the proxy's identity is checked.
     */
    static BannerMediationAdapter bannerAdapter = (BannerMediationAdapter) Proxy.newProxyInstance(
            MediationTest.class.getClassLoader(), new Class<?>[]{BannerMediationAdapter.class}, (p, m, a) -> null);
    static InterstitialMediationAdapter interstitialAdapter = new InterstitialMediationAdapter() {};

    /** Hands out the adapters the test expects. */
    public static class Builder implements BannerMediationAdapterBuilder, InterstitialMediationAdapterBuilder {
        /**
         * Ignores its arguments and returns the shared adapter, so the test can check the registry
         * returns exactly what the builder built.
         */
        public BannerMediationAdapter build(Activity a, ViewGroup v, MediationConfig c, AdRequestData d,
                BannerMediationListener l, MediationLogger g) {
            return bannerAdapter;
        }

        public InterstitialMediationAdapter build(Activity a, MediationConfig c, AdRequestData d,
                InterstitialMediationListener l, MediationLogger g) {
            return interstitialAdapter;
        }
    }

    /**
     * Checks that both registries reject the name with the same message, with %s replaced by
     * BannerAd or InterstitialAd.
     */
    static void assertInvalid(String message, String name) {
        try {
            BannerMediationAdapterRegistry.build(name, null, null, new AdRequestData(), null, null);
            fail();
        } catch (InvalidConfigurationException e) {
            assertEquals(message.replace("%s", "BannerAd"), e.getMessage());
        }
        try {
            InterstitialMediationAdapterRegistry.build(name, null, new AdRequestData(), null, null);
            fail();
        } catch (InvalidConfigurationException e) {
            assertEquals(message.replace("%s", "InterstitialAd"), e.getMessage());
        }
    }

    @Test
    public void j1_registerAndBuildAdapters() throws Exception {
        // Both registries start with no listed adapters.
        assertTrue(BannerMediationAdapterRegistry.getAvailableAdapters().isEmpty());
        assertTrue(InterstitialMediationAdapterRegistry.getAvailableAdapters().isEmpty());
        MediationAdapterRegistry.add(new Config("net", true, BUILDER));
        assertSame(bannerAdapter, BannerMediationAdapterRegistry.build("net", null, null, new AdRequestData(), null, null));
        assertSame(interstitialAdapter, InterstitialMediationAdapterRegistry.build("net", null, new AdRequestData(), null, null));
        // a config added by hand is built but not listed
        assertFalse(BannerMediationAdapterRegistry.getAvailableAdapters().contains("net"));
    }

    @Test
    public void unsupportedAndUnknownNetworks() {
        // Four failing causes: unavailable, empty builder name, no such class, and a class that is
        // not a builder (Config itself). All are reported as not supported.
        MediationAdapterRegistry.add(new Config("off", false, BUILDER));
        MediationAdapterRegistry.add(new Config("nobuilder", true, ""));
        MediationAdapterRegistry.add(new Config("missing", true, "no.such.Builder"));
        MediationAdapterRegistry.add(new Config("wrongtype", true, Config.class.getName()));
        for (String name : new String[]{"off", "nobuilder", "missing", "wrongtype"}) {
            assertInvalid("[%s] not supported on [" + name + "]", name);
        }
        // A name never registered gets a message of its own.
        assertInvalid("No mediation config registered for [unknown]", "unknown");
    }

    @Test
    public void j10_bannerReusedOnlyForTheSameContextSizeAndContainer() {
        Context context = RuntimeEnvironment.getApplication();
        ViewGroup container = new FrameLayout(context);
        BannerAdValidator validator = new BannerAdValidator(context, container, BannerSize.BANNER_SIZE_320x50);
        assertTrue(validator.isValid(banner(context, BannerSize.BANNER_SIZE_320x50, container)));
        // A distinct context with an equal configuration is rejected, so contexts must be the same
        // object.
        assertFalse(validator.isValid(banner(context.createConfigurationContext(context.getResources().getConfiguration()),
                BannerSize.BANNER_SIZE_320x50, container)));
        assertFalse(validator.isValid(banner(context, BannerSize.BANNER_SIZE_INTERSTITIAL, container)));
        // A different container fails even when it is an empty FrameLayout like the first.
        assertFalse(validator.isValid(banner(context, BannerSize.BANNER_SIZE_320x50, new FrameLayout(context))));
    }

    /**
     * A minimal BannerAd exposing only the three values the validator compares.
     */
    static BannerAd banner(Context context, BannerSize size, ViewGroup container) {
        return new BannerAd() {
            public Context getContext() { return context; }
            public BannerSize getBannerSize() { return size; }
            public ViewGroup getContainerView() { return container; }
        };
    }
}
