/*
 * Hosts an MRAID ad in a WebView inside this FrameLayout. The constructor inlines mraid.js ahead
 * of the ad markup, and once the page finishes, onPageLoaded pushes placement, features,
 * orientation and sizes to JS, then moves the state to default and tells the listener. Commands
 * from JS come in through Bridge, are parsed by the driver and come back as MRAIDJsDriverListener
 * calls that change the state string. Expand and resize move the web view into a ClosableLayout on
 * the activity content, and collapse moves it back. The exposure and volume observers start only
 * when the ad adds a listener for that event, and destroy stops both of them.
 */
package com.belbelix.sdk.mraid;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mraid.internal.AppOrientation;
import com.belbelix.sdk.mraid.properties.MRAIDAppOrientation;
import com.belbelix.sdk.mraid.properties.MRAIDExpandProperties;
import com.belbelix.sdk.mraid.properties.MRAIDOrientationProperties;
import com.belbelix.sdk.mraid.properties.MRAIDRectangle;
import com.belbelix.sdk.mraid.properties.MRAIDResizeProperties;
import com.belbelix.sdk.mraid.ui.ClosableLayout;
import com.belbelix.sdk.mraid.ui.MRAIDUiHelper;
import com.belbelix.sdk.mraid.utils.AudioVolumeObserver;
import com.belbelix.sdk.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The MRAID container: shows an ad's markup after the mraid.js bridge (asset mraid.js) in an
 * MRAIDWebView, drives the JS mraid object through MRAIDJsDriver and carries out the ad's commands,
 * telling its listeners. Expanded and resized ads sit in a ClosableLayout over the activity's
 * content; a two-part expand's URL is not loaded, the ad's own markup is expanded.
 */
public class MRAIDView extends FrameLayout implements MRAIDJsDriverListener, ExposeChecker.ExposureListener,
        OrientationChangeReceiver.OrientationListener, AudioVolumeObserver.OnAudioVolumeChangedListener,
        ClosableLayout.Listener {

    /**
     * These strings are the values sent to JS in stateChange events; state starts at loading, and
     * onPageLoaded acts only while it is still loading.
     */
    private static final String STATE_LOADING = "loading";
    private static final String STATE_DEFAULT = "default";
    private static final String STATE_EXPANDED = "expanded";
    private static final String STATE_RESIZED = "resized";
    private static final String STATE_HIDDEN = "hidden";

    @NonNull
    private final Activity activity;
    @NonNull
    private final MRAIDNativeFeatureListener nativeFeatureListener;
    @NonNull
    private final MRAIDViewListener listener;
    /**
     * Interstitials report placement "interstitial" and refuse both expand and resize.
     */
    private final boolean isInterstitial;
    /**
     * Read before anything changes it, so collapse can restore the orientation that expand or the
     * orientation properties requested.
     */
    private final int originalOrientation;
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @NonNull
    private final MRAIDJsDriver jsDriver;
    @NonNull
    private final MRAIDWebView webView;
    @NonNull
    private final ExposeChecker exposeChecker;
    @NonNull
    private final AudioVolumeObserver audioVolumeObserver;
    @NonNull
    private final OrientationChangeReceiver orientationChangeReceiver;
    /**
     * Replaced whole on each setOrientationProperties call; until then, change is allowed and no
     * orientation is forced.
     */
    @NonNull
    private MRAIDOrientationProperties orientationProperties = new MRAIDOrientationProperties();
    /**
     * Null until the ad sets resize properties; resize answers with an error event while it is
     * null.
     */
    @Nullable
    private MRAIDResizeProperties resizeProperties;
    /**
     * Non-null exactly while the web view is moved out for expand or resize; collapse sets it back
     * to null.
     */
    @Nullable
    private ClosableLayout closableLayout;
    @NonNull
    private String state = STATE_LOADING;

    public MRAIDView(@NonNull final Activity activity, @NonNull final String html,
                     @NonNull final MRAIDNativeFeatureListener nativeFeatureListener,
                     @NonNull final MRAIDViewListener listener, final boolean isInterstitial) {
        super(activity);
        this.activity = activity;
        this.nativeFeatureListener = nativeFeatureListener;
        this.listener = listener;
        this.isInterstitial = isInterstitial;
        originalOrientation = activity.getRequestedOrientation();
        jsDriver = new MRAIDJsDriver(this);
        jsDriver.setSupportedFeatures("sms", "tel", "calendar", "storePicture");
        exposeChecker = new ExposeChecker(200, getResources().getDisplayMetrics());
        audioVolumeObserver = new AudioVolumeObserver(activity);
        orientationChangeReceiver = new OrientationChangeReceiver(this);
        // Stays registered for the view's whole life; destroy is the only place that unregisters
        // it.
        orientationChangeReceiver.register(activity);

        webView = new MRAIDWebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // mraid.js reaches Bridge.send under the name mraidBridge.
        webView.addJavascriptInterface(new Bridge(), "mraidBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, final String url) {
                // onPageFinished can fire more than once; the loading check in onPageLoaded keeps
                // the setup to a single run.
                onPageLoaded();
            }
        });
        webView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom,
                                       final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                // Only a change in width or height reports the position; for example, a 320x50
                // view that moves from x 0 to x 10 at the same size sends nothing.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    reportPosition();
                }
            }
        });
        jsDriver.setWebView(webView);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // mraid.js goes in as a script before the markup so the mraid object exists when the ad's
        // own scripts run; if the asset can't be read, the ad loads without it.
        webView.loadDataWithBaseURL(null, "<script>" + readMraidJs() + "</script>" + html, "text/html", "UTF-8", null);
    }

    /**
     * Receives the command URLs mraid.js sends, on a WebView thread, and hands them to the driver
     * on the UI thread.
     */
    public final class Bridge {
        @JavascriptInterface
        public void send(final String commandUrl) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The post can run after destroy; the check keeps commands off a destroyed
                    // WebView.
                    if (!webView.isDestroyed()) {
                        jsDriver.parseCommandUrl(commandUrl);
                    }
                }
            });
        }
    }

    /**
     * Forwards the activity lifecycle to the WebView, which pauses and resumes its own processing.
     */
    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    /**
     * Stops every observer, puts back what expand changed and removes the view from its parent.
     */
    public void destroy() {
        // The observers stop first so none of them fires into the driver after the WebView is
        // gone.
        exposeChecker.stop();
        audioVolumeObserver.stop();
        orientationChangeReceiver.unregister(activity);
        // Takes an expanded or resized layout off the activity content and restores the
        // orientation; without this the layout would stay on screen.
        collapse();
        webView.destroy();
        // Guards against a view that was never added or is already detached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @NonNull
    private String readMraidJs() {
        // try-with-resources closes the asset stream on failure as well.
        try (InputStream in = activity.getAssets().open("mraid.js")) {
            return new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
        } catch (final IOException e) {
            Logger.error("mraid.js not found: " + e);
            return "";
        }
    }

    private void onPageLoaded() {
        if (!STATE_LOADING.equals(state)) {
            return;
        }
        // Placement, supports, orientation and sizes are sent before the state turns to default
        // and ready fires, so the ad finds them set in its ready handler.
        jsDriver.sendPlacementType(isInterstitial ? "interstitial" : "inline");
        jsDriver.sendSupports();
        // Reuses the orientation callback to send the current orientation once at load.
        onOrientationChange(AppOrientation.getOrientation(activity));
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        jsDriver.setScreenSize(dip(metrics.widthPixels), dip(metrics.heightPixels));
        final View content = content();
        // Before the content view is laid out its size is 0, so the screen size stands in; at
        // density 3, a 1080 px screen with unmeasured content sends a max width of 360.
        jsDriver.setMaxSize(dip(content.getWidth() > 0 ? content.getWidth() : metrics.widthPixels),
                dip(content.getHeight() > 0 ? content.getHeight() : metrics.heightPixels));
        setState(STATE_DEFAULT);
        jsDriver.fireViewableChangeEvent(true);
        jsDriver.fireReadyEvent();
        listener.mraidViewLoaded(this);
    }

    private int dip(final int px) {
        return Dips.pxToDip(activity, px);
    }

    @NonNull
    private ViewGroup content() {
        // The content frame is both the parent of the closable layout and the area measured for
        // max size and for resize.
        return activity.findViewById(android.R.id.content);
    }

    private void setState(@NonNull final String state) {
        // The field is updated before the event fires, so this view already holds the new state
        // while JS reacts to it.
        this.state = state;
        jsDriver.fireStateChangeEvent(state);
    }

    private void reportPosition() {
        final int[] location = new int[2];
        webView.getLocationOnScreen(location);
        final int width = dip(webView.getWidth());
        final int height = dip(webView.getHeight());
        jsDriver.setCurrentPosition(dip(location[0]), dip(location[1]), width, height);
        // The default position is updated only in the default state, so after expand or resize it
        // still holds the in-place position.
        if (STATE_DEFAULT.equals(state)) {
            jsDriver.setDefaultPosition(dip(location[0]), dip(location[1]), width, height);
        }
        jsDriver.fireSizeChangeEvent(width, height);
    }

    /**
     * Moves the web view into a ClosableLayout over the activity's content, laid out by params.
     */
    private void showClosable(@NonNull final FrameLayout.LayoutParams params) {
        // The first call moves the web view into a new ClosableLayout; later calls, such as a
        // second resize or an expand from resized, only change the params of the same layout.
        if (closableLayout == null) {
            // Removed first because a View can have only one parent; adding it elsewhere while it
            // is still attached throws IllegalStateException.
            removeView(webView);
            closableLayout = ClosableLayout.build(activity, webView, this);
            content().addView(closableLayout, params);
        } else {
            closableLayout.setLayoutParams(params);
        }
    }

    private void collapse() {
        if (closableLayout != null) {
            closableLayout.clearContent();
            ((ViewGroup) closableLayout.getParent()).removeView(closableLayout);
            closableLayout = null;
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Undoes applyOrientation; when no closable layout exists, nothing here changes.
            activity.setRequestedOrientation(originalOrientation);
        }
    }

    private void applyOrientation() {
        // forceOrientation wins over allowOrientationChange; with "none" and change allowed,
        // nothing is requested and the current request stays.
        if ("portrait".equals(orientationProperties.forceOrientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("landscape".equals(orientationProperties.forceOrientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (!orientationProperties.allowOrientationChange) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    //region MRAIDJsDriverListener

    /**
     * An expanded or resized ad goes back to its place; an ad in place is hidden.
     */
    @Override
    public void close() {
        // Only the expanded, resized and default states act; in the loading or hidden state close
        // returns without telling the listener.
        if (STATE_EXPANDED.equals(state) || STATE_RESIZED.equals(state)) {
            collapse();
            setState(STATE_DEFAULT);
        } else if (STATE_DEFAULT.equals(state)) {
            setVisibility(GONE);
            setState(STATE_HIDDEN);
        } else {
            return;
        }
        // The listener hears close both for a collapse and for a hide.
        listener.mraidViewClose(this);
    }

    @Override
    public void unload() {
        listener.mraidViewUnload(this);
    }

    @Override
    public void resize() {
        // An error event naming the state is sent for interstitials, for missing resize
        // properties, and for any state other than default or resized.
        if (isInterstitial || resizeProperties == null
                || !(STATE_DEFAULT.equals(state) || STATE_RESIZED.equals(state))) {
            jsDriver.fireErrorEvent("Cannot resize in state " + state, "resize");
            return;
        }
        final ViewGroup content = content();
        final int[] at = new int[2];
        final int[] contentAt = new int[2];
        // Both positions are in window coordinates, so the difference places the ad inside the
        // content; an ad at y 300 with content at y 75 gets top 225.
        getLocationInWindow(at);
        content.getLocationInWindow(contentAt);
        try {
            final ViewGroup.MarginLayoutParams params = MRAIDUiHelper.createResizedLayoutParams(activity,
                    resizeProperties, ViewUtils.createRect(at[0] - contentAt[0], at[1] - contentAt[1], getWidth(), getHeight()),
                    new Rect(0, 0, content.getWidth(), content.getHeight()));
            // The helper's margins are carried into FrameLayout params for the content frame.
            showClosable(new FrameLayout.LayoutParams(params));
            setState(STATE_RESIZED);
        } catch (final MraidActionException e) {
            // When the helper rejects the size or the position, the ad gets an error event
            // carrying the helper's message and action.
            jsDriver.fireErrorEvent(e.getMessage(), e.getAction());
        }
    }

    @Override
    public void createCalendarEvent(final String eventJSON) {
        nativeFeatureListener.mraidNativeFeatureCreateCalendarEvent(eventJSON);
    }

    @Override
    public void expand(final String url) {
        // Works only from default or resized, and never for interstitials; unlike resize, a
        // refused expand sends no error event.
        if (isInterstitial || !(STATE_DEFAULT.equals(state) || STATE_RESIZED.equals(state))) {
            return;
        }
        // Fills the whole content area; from the resized state the existing layout is reused.
        showClosable(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyOrientation();
        setState(STATE_EXPANDED);
        listener.mraidViewExpand(this);
    }

    /**
     * tel: and sms: URLs go to those features, any other to the browser.
     */
    @Override
    public void open(final String url) {
        // The prefix check is case-sensitive, so "TEL:" goes to the browser.
        if (url.startsWith("tel:")) {
            nativeFeatureListener.mraidNativeFeatureCallTel(url);
        } else if (url.startsWith("sms:")) {
            nativeFeatureListener.mraidNativeFeatureSendSms(url);
        } else {
            nativeFeatureListener.mraidNativeFeatureOpenBrowser(url);
        }
    }

    @Override
    public void playVideo(final String url) {
        nativeFeatureListener.mraidNativeFeaturePlayVideo(url);
    }

    @Override
    public void storePicture(final String url) {
        nativeFeatureListener.mraidNativeFeatureStorePicture(url);
    }

    @Override
    public void onSetOrientationProperties(final Map<String, String> properties) {
        orientationProperties = new MRAIDOrientationProperties();
        // Any value except exactly "false", a missing one included, allows orientation change.
        orientationProperties.allowOrientationChange = !"false".equals(properties.get("allowOrientationChange"));
        // A missing key keeps the default "none".
        if (properties.get("forceOrientation") != null) {
            orientationProperties.forceOrientation = properties.get("forceOrientation");
        }
        jsDriver.setOrientationProperties(orientationProperties);
        // Applied at once only for interstitials or while expanded; an inline ad in place keeps
        // the properties for its next expand.
        if (isInterstitial || STATE_EXPANDED.equals(state)) {
            applyOrientation();
        }
    }

    @Override
    public void onSetResizeProperties(final MRAIDResizeProperties properties) {
        // Stored as given; they are checked only when resize builds its layout params.
        resizeProperties = properties;
    }

    @Override
    public void onSetExpandProperties(final Map<String, String> properties) {
        final MRAIDExpandProperties expandProperties = new MRAIDExpandProperties();
        // parseInt needs whole-number width and height; a missing or non-numeric value throws
        // NumberFormatException out of this call.
        expandProperties.setWidth(Integer.parseInt(properties.get("width")));
        expandProperties.setHeight(Integer.parseInt(properties.get("height")));
        // isModal is true unless the value is exactly "false".
        expandProperties.setIsModal(!"false".equals(properties.get("isModal")));
        jsDriver.setExpandProperties(expandProperties);
    }

    @Override
    public void onAddEventListener(final String event) {
        // Any other event is ignored here; the observers start only when the ad asks for their
        // events.
        if ("exposureChange".equals(event)) {
            exposeChecker.setViewListener(webView, this);
            exposeChecker.start();
        } else if ("audioVolumeChange".equals(event)) {
            audioVolumeObserver.start(this);
        }
    }

    @Override
    public void onRemoveAllEventListeners(final String event) {
        if ("exposureChange".equals(event)) {
            exposeChecker.stop();
        } else if ("audioVolumeChange".equals(event)) {
            audioVolumeObserver.stop();
        }
    }

    //endregion

    @Override
    public void onExposureChanged(final float exposedPercentage, @NonNull final MRAIDRectangle exposedRect) {
        jsDriver.fireExposureChangeEvent(exposedPercentage, exposedRect);
    }

    @Override
    public void onAudioVolumeChanged(final float newVolume) {
        jsDriver.fireAudioVolumeChangeEvent(newVolume);
    }

    @Override
    public void onOrientationChange(@NonNull final String orientation) {
        // The orientation counts as locked whenever the activity requests anything other than
        // unspecified, including a request the app made before the ad.
        jsDriver.setCurrentAppOrientation(new MRAIDAppOrientation(orientation,
                activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
    }

    @Override
    public void onCloseClicked() {
        // The close button follows the same state rules as a close from the ad.
        close();
    }
}
