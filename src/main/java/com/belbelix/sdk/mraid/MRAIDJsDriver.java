/*
 * Bridges native ad code and the mraid object inside an MRAIDWebView in both directions. The
 * fire*, set* and send* methods format calls to mraid functions as script strings and pass them
 * through execute to the attached web view. parseCommandUrl parses command URLs coming from the ad
 * and dispatches each command to the MRAIDJsDriverListener. The driver also keeps the enabled
 * features, placement type, expand properties, app orientation and location it was last given, for
 * callers to read back. setWebView must be called first, because until then every script is
 * dropped silently.
 */
package com.belbelix.sdk.mraid;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.Log;

import com.belbelix.sdk.mraid.internal.MRAIDLog;
import com.belbelix.sdk.mraid.internal.MRAIDParser;
import com.belbelix.sdk.mraid.properties.MRAIDAppOrientation;
import com.belbelix.sdk.mraid.properties.MRAIDExpandProperties;
import com.belbelix.sdk.mraid.properties.MRAIDOrientationProperties;
import com.belbelix.sdk.mraid.properties.MRAIDRectangle;
import com.belbelix.sdk.mraid.properties.MRAIDResizeProperties;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

public class MRAIDJsDriver {

    private MRAIDWebView webView;
    /**
     * The fixed list of features that sendSupports reports to the ad; names outside this list can
     * be enabled but are never sent.
     */
    private String[] featureNames;
    private HashSet<String> enabledFeatures;
    private String placementType;
    private MRAIDExpandProperties expandProperties;
    private MRAIDAppOrientation appOrientation;
    private Location location;

    @NonNull
    public MRAIDJsDriverListener listener;

    public MRAIDJsDriver(@NonNull MRAIDJsDriverListener listener) {
        this.listener = listener;
        featureNames = new String[]{
                "storePicture",
                "inlineVideo",
                "sms",
                "tel",
                "calendar",
                "location",
                "vpaid"
        };
        // Expand properties start from MRAIDExpandProperties defaults, so expandProperties() has a
        // value before any setExpandProperties call.
        expandProperties = new MRAIDExpandProperties();
        enabledFeatures = new HashSet<>(10);
    }

    public void setWebView(MRAIDWebView webView) {
        this.webView = webView;
    }

    /**
     * Maps Android log priorities onto the mraid log levels: VERBOSE and DEBUG both become DEBUG,
     * and any value without a case, such as Log.ASSERT, turns script logging off with NONE.
     */
    public void setLogLevel(int level) {
        switch (level) {
            case Log.VERBOSE:
            case Log.DEBUG: {
                execute("mraid.logLevel = mraid.LogLevelEnum.DEBUG;");
                break;
            }
            case Log.INFO: {
                execute("mraid.logLevel = mraid.LogLevelEnum.INFO;");
                break;
            }
            case Log.WARN: {
                execute("mraid.logLevel = mraid.LogLevelEnum.WARNING;");
                break;
            }
            case Log.ERROR: {
                execute("mraid.logLevel = mraid.LogLevelEnum.ERROR;");
                break;
            }
            default: {
                execute("mraid.logLevel = mraid.LogLevelEnum.NONE;");
            }
        }
    }

    public void fireErrorEvent(String message, String action) {
        execute(String.format(Locale.US, "mraid.fireErrorEvent('%s', '%s');", message, action));
    }

    public void fireReadyEvent() {
        execute("mraid.fireReadyEvent();");
    }

    public void fireSizeChangeEvent(int x, int y) {
        execute(String.format(Locale.US, "mraid.fireSizeChangeEvent(%d, %d);", x, y));
    }

    @UiThread
    public void fireStateChangeEvent(String state) {
        execute(String.format(Locale.US, "mraid.fireStateChangeEvent('%s');", state));
    }

    /**
     * Locale.US keeps the decimal point as '.' in %f, so 42.5 is sent as 42.500000 whatever the
     * device locale, and the rectangle is inserted through its toString().
     */
    public void fireExposureChangeEvent(float exposedPercentage, MRAIDRectangle exposedRect) {
        execute(String.format(Locale.US,
                "mraid.fireExposureChangeEvent(%f, %s, null);",
                exposedPercentage,
                exposedRect));
    }

    public void fireAudioVolumeChangeEvent(float volumePercentage) {
        execute(String.format(Locale.US,
                "mraid.fireAudioVolumeChangeEvent(%f);",
                volumePercentage));
    }

    /**
     * The boolean is sent as the quoted string 'true' or 'false', not as a script boolean.
     */
    public void fireViewableChangeEvent(boolean isViewable) {
        execute(String.format(Locale.US,
                "mraid.fireViewableChangeEvent('%s');",
                String.valueOf(isViewable)));
    }

    void sendPlacementType(String placementType) {
        execute("mraid.setPlacementType('" + placementType + "');");
    }

    void sendSupports() {
        // Sends one setSupports call per known feature, in list order, with true for each enabled
        // one; for example, enabling only "tel" yields true for tel and false for the other six.
        for (final String featureName : featureNames) {
            execute(String.format("mraid.setSupports('%s', %s);",
                    featureName,
                    enabledFeatures.contains(featureName) ? "true" : "false"));
        }
    }

    public void setSupportedFeature(@NonNull String feature) {
        // Enabled features live in a set, so repeated additions have no effect, and they reach the
        // ad only when sendSupports runs.
        enabledFeatures.add(feature);
    }

    public void setSupportedFeatures(@NonNull String... features) {
        enabledFeatures.addAll(Arrays.asList(features));
    }

    public String placementType() {
        return placementType;
    }

    public void setPlacementType(String placementType) {
        this.placementType = placementType;
        // The value is kept for placementType() and is also sent to the ad straight away.
        execute(String.format("mraid.setPlacementType('%s');", placementType));
    }

    public void setOrientationProperties(@NonNull MRAIDOrientationProperties properties) {
        this.execute(String.format("mraid.setOrientationPropertiesFromNative('%s', '%s');",
                String.valueOf(properties.allowOrientationChange),
                properties.forceOrientation));
    }

    public MRAIDAppOrientation currentAppOrientation() {
        return appOrientation;
    }

    /**
     * The orientation must not be null, since its fields are read to build the script, and the
     * locked flag is sent as a quoted string.
     */
    public void setCurrentAppOrientation(MRAIDAppOrientation mraidAppOrientation) {
        this.appOrientation = mraidAppOrientation;
        this.execute(String.format(Locale.US,
                "mraid.setCurrentAppOrientation('%s', '%s');",
                mraidAppOrientation.orientation,
                String.valueOf(mraidAppOrientation.isLocked)));
    }

    public void setCurrentPosition(int x, int y, int width, int height) {
        execute(String.format(Locale.US, "mraid.setCurrentPosition(%d, %d, %d, %d);", x, y, width, height));
    }

    public void setDefaultPosition(int x, int y, int width, int height) {
        execute(String.format(Locale.US, "mraid.setDefaultPosition(%d, %d, %d, %d);", x, y, width, height));
    }

    public MRAIDExpandProperties expandProperties() {
        return expandProperties;
    }

    public void setExpandProperties(MRAIDExpandProperties expandProperties) {
        this.expandProperties = expandProperties;
        // Width and height go out as integers and the modal flag as a quoted string.
        execute(String.format(Locale.US,
                "mraid.setExpandPropertiesFromNative(%d, %d, '%s');",
                expandProperties.getWidth(),
                expandProperties.getHeight(),
                String.valueOf(expandProperties.isModal())));
    }

    public void setMaxSize(int width, int height) {
        execute(String.format(Locale.US, "mraid.setMaxSize(%d, %d);", width, height));
    }

    public void setScreenSize(int width, int height) {
        execute(String.format(Locale.US, "mraid.setScreenSize(%d, %d);", width, height));
    }

    /**
     * A null location is stored but nothing is sent. Otherwise latitude, longitude and accuracy
     * are sent together with the fix's age in milliseconds, which is the current time minus
     * Location.getTime().
     */
    public void setLocation(Location location) {
        this.location = location;
        if (location != null) {
            execute(String.format(Locale.US,
                    "mraid.setCurrentLocation(%f, %f, %d, %f, %d, '%s');",
                    location.getLatitude(),
                    location.getLongitude(),
                    1,
                    location.getAccuracy(),
                    System.currentTimeMillis() - location.getTime(),
                    ""));
        }
    }


    /**
     * MRAIDWebView.runJavascript additionally drops empty scripts and any script sent after the
     * view is destroyed.
     */
    void execute(String mraidJs) {
        if (webView != null) {
            webView.runJavascript(mraidJs);
        }
    }

    @UiThread
    public void parseCommandUrl(@NonNull String command) {
        MRAIDLog.d("MRAIDJsDriver", "parseCommandUrl(" + command + ")");
        Map<String, String> commandParams = MRAIDParser.parseCommandUrl(command);
        // A null result from the parser ends handling with no callback and no error event.
        if (commandParams == null) {
            return;
        }

        String mraidCommand = commandParams.get("command");

        try {
            // A missing "command" entry makes the switch throw on a null key, and the catch below
            // absorbs that like any exception from a listener; unknown commands fall to the
            // default and are ignored.
            switch (mraidCommand) {
                case "close":
                    listener.close();
                    break;

                case "unload":
                    listener.unload();
                    break;

                case "resize":
                    listener.resize();
                    break;


                case "createCalendarEvent":
                    listener.createCalendarEvent(commandParams.get("eventJSON"));
                    break;

                case "expand":
                    listener.expand(commandParams.get("url"));
                    break;

                case "open":
                    listener.open(commandParams.get("url"));
                    break;

                case "playVideo":
                    listener.playVideo(commandParams.get("url"));
                    break;

                case "storePicture":
                    listener.storePicture(commandParams.get("url"));
                    break;

                case "setOrientationProperties": {
                    listener.onSetOrientationProperties(commandParams);
                    break;
                }
                case "setResizeProperties": {
                    // The builder yields null when required parameters are absent, and in that
                    // case the ad is told through an error event naming setResizeProperties.
                    MRAIDResizeProperties properties = new MRAIDResizeProperties.Builder(commandParams).build();
                    if (properties != null) {
                        listener.onSetResizeProperties(properties);
                    } else {
                        fireErrorEvent("Missing one or more required parameters",
                                "setResizeProperties");
                    }
                    break;
                }
                case "setExpandProperties": {
                    listener.onSetExpandProperties(commandParams);
                    break;
                }

                case "addEventListener": {
                    listener.onAddEventListener(commandParams.get("event"));
                    break;
                }
                case "removeEventListener": {
                    listener.onRemoveAllEventListeners(commandParams.get("event"));
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // Exceptions are printed and not rethrown, so a failing command leaves the caller and
            // later commands unaffected.
            e.printStackTrace();
        }
    }

}
