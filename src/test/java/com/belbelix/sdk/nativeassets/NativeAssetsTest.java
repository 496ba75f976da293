/*
 * These tests cover NativeAssetsAdImpl, its cache and its validator. The ad is given a
 * MediationCommand whose buildMediationAdapter returns a proxy adapter and captures the listener
 * the ad passes in, so each test can play the network's callbacks by hand. Calls on the adapter
 * and callbacks to the ad's owner go into the same events list in the order they occur. Log
 * messages are read back through ShadowLog.
 */
package com.belbelix.sdk.nativeassets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.belbelix.sdk.base.AdPoolSettings;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.MediationCommand;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativeassets.listeners.NativeAssetsAdCallback;
import com.belbelix.sdk.nativeassets.model.NativeAssets;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J8 (the native assets ad) and J9 (its cache and reuse check). */
@RunWith(RobolectricTestRunner.class)
public class NativeAssetsTest {
    final Context context = RuntimeEnvironment.getApplication();
    final NativeAssetsConfig config = new NativeAssetsConfig(Collections.singletonMap("layout", "card"));
    final AdUnitStorage storage = new AdUnitStorage();
    final List<String> events = new ArrayList<>();
    /**
     * The field is not final so a test can set it to null, making the adapter's getAssets return
     * null.
     */
    NativeAssets assets = new NativeAssets(Collections.singletonMap("title", "Waffles"));
    NativeAssetsMediationListener adapterListener;

    final NativeAssetsMediationAdapter adapter = (NativeAssetsMediationAdapter) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{NativeAssetsMediationAdapter.class}, (p, m, a) -> {
                events.add("adapter " + m.getName());
                // Only getAssets returns a value. Every other adapter method returns null.
                return m.getName().equals("getAssets") ? assets : null;
            });

    /** A command whose adapter is the test's. */
    final MediationCommand command = new MediationCommand() {
        @Override
        public NativeAssetsMediationAdapter buildMediationAdapter(NativeAssetsAdapter configurator) {
            assertEquals("card", configurator.settings.get("layout"));
            // The listener the ad gave its adapter is kept, so tests can call it in place of a
            // network.
            adapterListener = configurator.listener;
            return adapter;
        }
    };

    NativeAssetsAdImpl ad() {
        NativeAssetsAdImpl ad = new NativeAssetsAdImpl(context, "u", config, storage);
        ad.setCallback((NativeAssetsAdCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{NativeAssetsAdCallback.class}, (p, m, a) -> {
                    // Each callback must receive this very ad as its first argument.
                    assertSame(ad, a[0]);
                    // A second argument that is the test's assets object is recorded as "assets",
                    // and any other second argument by its string value.
                    events.add(m.getName() + (a.length > 1 ? " " + (a[1] == assets ? "assets" : a[1]) : ""));
                    return null;
                }));
        return ad;
    }

    @Test
    public void j8_nativeAdLifecycle() {
        NativeAssetsAdImpl ad = ad();
        // Before execute the ad is IDLE, so this call only logs and adds no event.
        ad.registerViewForImpression(new View(context));
        assertEquals("Can't registerViewForImpression(). Cause it's not ready. State is IDLE",
                ShadowLog.getLogsForTag("Belbelix").get(0).msg);
        ad.execute(command);
        // On load the ad asks the adapter for its assets and then passes them on in onAdLoaded.
        adapterListener.onAdLoaded();
        ad.registerViewsForClick(Collections.singletonList(new View(context)));
        adapterListener.onAdClicked();
        adapterListener.onAdOpened();
        // The expected events have no entry for this close.
        adapterListener.onAdClosed();
        assets = null;
        // With getAssets returning null, a load is reported as onAdFailed ERROR.
        adapterListener.onAdLoaded();
        adapterListener.onAdFailed(ResponseStatus.EMPTY);
        // Per the expected list, reloadAd, destroy, the click after destroy and unregisterViews
        // add no events.
        ad.reloadAd();
        ad.destroy();
        adapterListener.onAdClicked();
        ad.unregisterViews();
        assertTrue(ad.isDestroyed());
        assertEquals(Arrays.asList("adapter getAssets", "onAdLoaded assets", "adapter registerViews", "onAdClicked",
                "onAdOpened", "adapter getAssets", "onAdFailed ERROR", "onAdFailed EMPTY"), events);
    }

    @Test
    public void commandThatCantBuildFailsTheAd() {
        NativeAssetsAdImpl ad = ad();
        ad.execute(new MediationCommand() {
            @Override
            public NativeAssetsMediationAdapter buildMediationAdapter(NativeAssetsAdapter configurator)
                    throws InvalidConfigurationException {
                // A command that cannot build its adapter fails the ad with ERROR, and no adapter
                // method is called.
                throw new InvalidConfigurationException("no network");
            }
        });
        assertEquals(Arrays.asList("onAdFailed ERROR"), events);
    }

    @Test
    public void j9_cacheKeepsOnlyValidAds() throws Exception {
        NativeAssetsAdValidator validator = new NativeAssetsAdValidator(config);
        NativeAssetsAdCache cache = NativeAssetsAdCache.getDefault();
        NativeAssetsAdImpl ad = ad();
        ad.execute(command);
        adapterListener.onAdLoaded();
        cache.put("u", ad);
        // A cache from a second getDefault() call does not return the ad, while the cache it was
        // put into does.
        assertNull(NativeAssetsAdCache.getDefault().get("u", validator));
        assertSame(ad, cache.get("u", validator));
        // A validator built with a different config rejects the same ad.
        assertFalse(new NativeAssetsAdValidator(new NativeAssetsConfig(Collections.<String, String>emptyMap())).isValid(ad));
        // A TTL of 0 makes the stored ad expired at once.
        storage.setAdPoolSettings(new AdPoolSettings.Builder(new JSONObject("{\"ttl\":0}")).build());
        assertTrue(ad.isExpired());
        assertNull(cache.get("u", validator));
        // The second get logs nothing further, since the log list holds one expiry entry.
        assertNull(cache.get("u", validator));
        NativeAssetsAdImpl destroyed = ad();
        destroyed.destroy();
        assertFalse(validator.isValid(destroyed));
        List<String> logs = new ArrayList<>();
        // Type and message are recorded together, so the check below fixes both the log levels and
        // their order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Belbelix")) {
            logs.add(item.type + " " + item.msg);
        }
        assertEquals(Arrays.asList(Log.WARN + " Ad is already initialized with different NativeAssetsConfig.",
                Log.DEBUG + " Cached ad has expired TTL. New one will be loaded"), logs);
    }
}
