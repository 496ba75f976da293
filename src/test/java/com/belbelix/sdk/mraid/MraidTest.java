/*
 * These tests check MRAIDJsDriver, the mraid.js script and the MRAID helpers. The driver writes
 * into a RecordingWebView, which keeps each script instead of running it. MraidJs then runs those
 * scripts in mraid.js under Rhino, and the command URLs mraid.js sends come back through
 * parseCommandUrl as listener calls. A proxy listener turns each call into one "name arg" string
 * in calls, so a single list assertion checks both the order and the arguments. The later tests
 * cover command-URL rules, number formatting under other locales, exposure percentages, resize
 * layout params and the small view, reflection, orientation and volume helpers.
 */
package com.belbelix.sdk.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.belbelix.sdk.mraid.internal.MRAIDParser;
import com.belbelix.sdk.mraid.properties.MRAIDRectangle;
import com.belbelix.sdk.mraid.properties.MRAIDResizeProperties;
import com.belbelix.sdk.mraid.ui.ClosableLayout;
import com.belbelix.sdk.mraid.ui.MRAIDUiHelper;
import com.belbelix.sdk.mraid.utils.AudioVolumeObserver;
import com.belbelix.sdk.mraid.utils.ReflectionMethodBuilderFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J6 (the JS driver and mraid.js), J7 (MRAID helpers) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class MraidTest {
    final Context context = RuntimeEnvironment.getApplication();
    final List<String> calls = new ArrayList<>();
    final MRAIDJsDriverListener listener = (MRAIDJsDriverListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{MRAIDJsDriverListener.class}, (p, m, a) -> {
                // With no arguments the entry gets an empty string. A MRAIDResizeProperties
                // argument becomes widthDip "x" offsetXDip, so width 100 and offsetX 280 give
                // "100x280". Any other call records its first argument as it stands.
                Object arg = a == null ? "" : a[0] instanceof MRAIDResizeProperties
                        ? ((MRAIDResizeProperties) a[0]).getWidthDip() + "x" + ((MRAIDResizeProperties) a[0]).getOffsetXDip() : a[0];
                // A call with no arguments leaves a trailing space, as in the expected "close ".
                calls.add(m.getName() + " " + arg);
                return null;
            });

    /** Keeps the scripts the driver runs. */
    static class RecordingWebView extends MRAIDWebView {
        final List<String> js = new ArrayList<>();

        RecordingWebView(Context context) {
            super(context);
        }

        @Override
        void runJavascript(String javascript) {
            // The script is recorded instead of run, so tests can compare the exact statements and
            // run them later in Rhino.
            js.add(javascript);
        }
    }

    @Test
    public void j6_driverRunsMraidJsAndParsesItsCommands() throws Exception {
        MRAIDJsDriver driver = new MRAIDJsDriver(listener);
        // This call comes before any web view is set, and the assertion below shows it reaches
        // none.
        driver.setMaxSize(1, 1);
        RecordingWebView webView = new RecordingWebView(context);
        driver.setWebView(webView);
        driver.setMaxSize(320, 50);
        assertEquals(Arrays.asList("mraid.setMaxSize(320, 50);"), webView.js);
        driver.setSupportedFeature("sms");
        driver.sendSupports();
        // sendSupports adds seven statements to the one setMaxSize, giving eight in all.
        assertEquals(8, webView.js.size());
        // Only "sms" was added with setSupportedFeature, so it is sent as true while "tel" is sent
        // as false.
        assertEquals("mraid.setSupports('sms', true);", webView.js.get(3));
        assertEquals("mraid.setSupports('tel', false);", webView.js.get(4));
        driver.sendPlacementType("inline");
        driver.setScreenSize(320, 480);
        driver.setCurrentPosition(0, 10, 320, 50);
        driver.setDefaultPosition(0, 10, 320, 50);
        driver.fireStateChangeEvent("default");
        // The rectangle starts 20 px left of the screen, so 80 of its 100 px are visible, giving
        // 80 percent.
        driver.fireExposureChangeEvent(80f, new MRAIDRectangle(-20, 0, 100, 50));
        driver.fireAudioVolumeChangeEvent(46.666668f);
        driver.fireViewableChangeEvent(true);
        driver.fireSizeChangeEvent(320, 50);
        driver.setLogLevel(android.util.Log.INFO);
        driver.fireReadyEvent();

        // every statement runs in mraid.js; the ad's calls come back as command URLs the driver parses
        MraidJs.Commands commands = new MraidJs.Commands();
        // The recorded statements are joined into one script, which runs after the two listeners
        // are registered so that the ready handler sees the fired ready event.
        String js = String.join("\n", webView.js);
        // Expected values: state "default", max width 320, sms true and tel false, placement
        // "inline", viewable true, and 100, the width of the exposure rectangle the handler
        // received.
        assertEquals("default 320 true false inline true 100",
                MraidJs.run(context, commands, "var seen = [];",
                        "mraid.addEventListener('exposureChange', function (p, r) { seen.push(r.width); });",
                        "mraid.addEventListener('ready', function () { mraid.open('https://x.org/?a=1&b=2'); });", js,
                        "mraid.setResizeProperties({width: 100, height: 50, offsetX: 280, offsetY: 0});",
                        "mraid.removeEventListener('exposureChange'); mraid.close(); mraid.expand();",
                        "[mraid.getState(), mraid.getMaxSize().width, mraid.supports('sms'), mraid.supports('tel'),"
                                + " mraid.getPlacementType(), mraid.isViewable(), seen[0]].join(' ')"));
        // The URLs are parsed in the order mraid.js sent them, so the listener sees the ad's calls
        // in that order.
        for (String url : commands.urls) {
            driver.parseCommandUrl(url);
        }
        // Removing a listener without a function arrives as onRemoveAllEventListeners. The open
        // URL keeps its own query with "&" intact. Expand without a URL passes null.
        assertEquals(Arrays.asList("onAddEventListener exposureChange", "onAddEventListener ready",
                "open https://x.org/?a=1&b=2", "onSetResizeProperties 100x280",
                "onRemoveAllEventListeners exposureChange", "close ", "expand null"), calls);
    }

    @Test
    public void commandRules() {
        MRAIDJsDriver driver = new MRAIDJsDriver(listener);
        RecordingWebView webView = new RecordingWebView(context);
        driver.setWebView(webView);
        // offsetY is missing, so instead of a listener call the driver sends an error event back
        // to the page, naming the command.
        driver.parseCommandUrl("mraid://setResizeProperties?width=100&height=50&offsetX=1");
        assertEquals(Arrays.asList("mraid.fireErrorEvent('Missing one or more required parameters', 'setResizeProperties');"),
                webView.js);
        driver.parseCommandUrl("mraid://nothing");
        driver.parseCommandUrl("https://example.org/");
        // An unknown command and a URL without the mraid scheme both reach no listener method.
        assertTrue(calls.isEmpty());
        assertNull(MRAIDParser.parseCommandUrl("http://open?url=x"));
        Map<String, String> expected = new HashMap<>();
        expected.put("command", "createCalendarEvent");
        expected.put("eventJSON", "{\"a\":1}");
        // The map holds the command name under "command" plus each query parameter, with its value
        // URL-decoded.
        assertEquals(expected, MRAIDParser.parseCommandUrl("mraid://createCalendarEvent?eventJSON=%7B%22a%22%3A1%7D"));
    }

    @Test
    public void numbersKeepAPointInEveryLocale() {
        Locale locale = Locale.getDefault();
        try {
            // fr-BE formats decimals with a comma, so the float must still come out with a point.
            Locale.setDefault(new Locale("fr", "BE"));
            RecordingWebView webView = new RecordingWebView(context);
            MRAIDJsDriver driver = new MRAIDJsDriver(listener);
            driver.setWebView(webView);
            driver.fireAudioVolumeChangeEvent(46.666668f);
            Locale.setDefault(new Locale("ar", "EG"));
            driver.setMaxSize(320, 50);
            assertEquals(Arrays.asList("mraid.fireAudioVolumeChangeEvent(46.666668);", "mraid.setMaxSize(320, 50);"), webView.js);
        } finally {
            // The default locale is shared by the whole JVM, so it is restored for the other
            // tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void j7_exposure() {
        assertEquals(80f, ExposeChecker.exposurePercent(new MRAIDRectangle(-20, 0, 100, 50), 1080, 1920), 0.001);
        // The rectangle ends at -100 on both axes, so nothing is on screen and the result is 0
        // rather than negative.
        assertEquals(0f, ExposeChecker.exposurePercent(new MRAIDRectangle(-200, -200, 100, 100), 1080, 1920), 0.001);
        assertEquals(0f, ExposeChecker.exposurePercent(new MRAIDRectangle(2000, 0, 100, 100), 1080, 1920), 0.001);
        // y 1920 equals the screen height, so a rectangle starting on the bottom edge counts as
        // fully outside.
        assertEquals(0f, ExposeChecker.exposurePercent(new MRAIDRectangle(0, 1920, 100, 100), 1080, 1920), 0.001);
        List<Float> seen = new ArrayList<>();
        View view = new View(context);
        // The view is checked every 10 ms on the main looper and measured against a 1080x1920
        // screen.
        ExposeChecker checker = new ExposeChecker(10, 1080, 1920, new android.os.Handler(Looper.getMainLooper()));
        checker.setViewListener(view, (percent, rect) -> seen.add(percent));
        checker.start();
        // 50 ms of idle looper time lets several checks run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertTrue(seen.isEmpty()); // a view without parent stays all-zero, which is no change
        checker.stop();
    }

    @Test
    public void j7_resizeWithinTheContainer() throws Exception {
        Rect defaultRect = ViewUtils.createRect(0, 0, 320, 50);
        Rect container = new Rect(0, 0, 320, 480);
        // offsetX 280 plus width 100 reaches 380, past the 320-wide container, so the left margin
        // becomes 320 - 100 = 220 and the size stays 100x50.
        ViewGroup.MarginLayoutParams params = MRAIDUiHelper.createResizedLayoutParams(context, resize(100), defaultRect, container);
        assertEquals(Arrays.asList(100, 50, 220, 0), Arrays.asList(params.width, params.height, params.leftMargin, params.topMargin));
        try {
            // A width of 400 cannot fit in 320 at any offset, so a MraidActionException names the
            // container size, the requested size and offset, and the "resize" action.
            MRAIDUiHelper.createResizedLayoutParams(context, resize(400), defaultRect, container);
            fail();
        } catch (MraidActionException e) {
            assertEquals("Cannot show the ad within the max allowed size [320x480]. Resize properties: size [400x50]"
                    + " and offset [280x0]", e.getMessage());
            assertEquals("resize", e.getAction());
        }
    }

    /**
     * The properties are built from a string map, the same shape as the parameters of a parsed
     * command URL.
     */
    static MRAIDResizeProperties resize(int width) {
        Map<String, String> map = new HashMap<>();
        map.put("width", "" + width);
        map.put("height", "50");
        map.put("offsetX", "280");
        map.put("offsetY", "0");
        return new MRAIDResizeProperties.Builder(map).build();
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void j7_helpers() throws Exception {
        // hdpi has a density of 1.5, so 10 dip gives 15 px.
        assertEquals(15, Dips.dipToPx(context, 10));
        List<String> closed = new ArrayList<>();
        View content = new View(context);
        ClosableLayout layout = ClosableLayout.build(context, content, () -> closed.add("closed"));
        // The content is wrapped in an inner container, so the layout is its grandparent and not
        // its parent.
        assertTrue(content.getParent() != null && content.getParent().getParent() == layout);
        layout.findViewById(R.id.close).performClick();
        assertEquals(1, closed.size());
        StringBuilder sb = new StringBuilder("a");
        ReflectionMethodBuilderFactory.create(sb, "append").addParam(String.class, "b").execute();
        assertEquals("ab", sb.toString());

        List<String> orientations = new ArrayList<>();
        // A configuration change reports the current orientation, which is portrait here.
        new OrientationChangeReceiver(orientations::add).onReceive(context, new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        assertEquals(Arrays.asList("portrait"), orientations);

        List<Float> volumes = new ArrayList<>();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioVolumeObserver observer = new AudioVolumeObserver(context);
        observer.start(volumes::add);
        // Music is set to its maximum, which the observer reports as 100 percent after the
        // settings change notification.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        context.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        observer.stop();
        // After stop, a second notification adds nothing, so volumes holds one value.
        context.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(100f), volumes);
    }
}
