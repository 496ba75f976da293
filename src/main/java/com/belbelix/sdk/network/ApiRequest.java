/*
 * Static helpers that assemble the JSON bodies sent by the network calls: ad-unit descriptors, a
 * handshake-key wrapper, and the inventory object. buildInventory is the main entry point;
 * ApiCall.buildRequest places its result under "inventory" in every request. It reads the
 * user-data singleton, then builds the device, optional location, sdk and app sections through the
 * private builders. Several builders return null when they have nothing to send, and org.json's
 * put with a null value removes the key, so those sections simply disappear from the request.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.device.AdvertisingIdInfoRetriever;
import com.belbelix.sdk.device.DeviceId;
import com.belbelix.sdk.device.DeviceUtils;
import com.belbelix.sdk.device.StaticDeviceData;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.user.UserData;
import com.belbelix.sdk.user.UserDataStorage;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builder class that builds the JSON content of ApiCall requests
 */
final class ApiRequest {

    /**
     * This is the only entry the features array ever carries.
     */
    @NonNull
    private static final String FEATURE_CALLBACKS_TRACKING = "CALLBACKS_TRACKING";

    private ApiRequest() {} // avoid instantiation. Just static helper methods

    /**
     * This short form carries the id and the type; the enum is serialized through its toString.
     */
    @NonNull
    static JSONObject buildAdUnit(@NonNull final String adUnitId,
                                  @NonNull final AdType adType) throws JSONException {
        return new JSONObject()
                .put("id", adUnitId)
                .put("type", adType);
    }

    /**
     * This form sends the id and a computed size but no type field; adType only shapes how the
     * size is built.
     */
    @NonNull
    static JSONObject buildAdUnit(@NonNull final Context context,
                                  @NonNull final String adUnitId,
                                  @NonNull final BannerSize bannerSize,
                                  @NonNull final AdType adType) throws JSONException {
        return new JSONObject()
                .put("id", adUnitId)
                .put("size", buildBannerSize(context, bannerSize, adType));
    }

    /**
     * When previousKey is null, put removes the mapping, so the result is an empty object {}.
     */
    @NonNull
    static JSONObject buildHandshakeKey(@Nullable final String previousKey) throws JSONException {
        return new JSONObject()
                .put("key", previousKey);
    }

    /**
     * Builds the inventory object consisting of user + device + optional location + sdk + app objects
     *
     * @param context           the context
     * @param availableAdapters names of available networks
     * @return {@link JSONObject} representing inventory data
     * @throws JSONException in case of JSON exception
     */
    @NonNull
    @WorkerThread
    static JSONObject buildInventory(@NonNull final Context context,
                                     @NonNull final Set<String> availableAdapters) throws JSONException {

        final JSONObject inventory = new JSONObject();
        // User data is read from the singleton storage on every call rather than held here, so
        // each request reflects its current state.
        final UserData userData = UserDataStorage.getInstance().getUserData();

        inventory.put("user", buildUser(userData));
        inventory.put("device", buildDevice(context));

        final VisitorDetectedLocation detectedLoc = DeviceUtils.getVisitorDetectedLocation(context);
        // Location is sent only when both coordinates are present; if either one is null, the
        // whole location object is left out.
        if (detectedLoc.lat != null && detectedLoc.lon != null) {
            inventory.put("location", buildLocation(detectedLoc));
        }

        inventory.put("sdk", buildSdk(availableAdapters));
        inventory.put("app", buildApp(context));

        return inventory;
    }

    /**
     * Returns the requested ad size in w/h form; interstitials use the full display converted to
     * dp.
     */
    @NonNull
    private static JSONObject buildBannerSize(@NonNull final Context context,
                                              @NonNull final BannerSize bannerSize,
                                              @NonNull final AdType adType) throws JSONException {
        final JSONObject size = new JSONObject();
        int width;
        int height;

        switch (bannerSize) {
            case BANNER_SIZE_INTERSTITIAL:
                final Point displaySize = DeviceUtils.getDisplaySize(context);

                // Pixels are divided by density and truncated by the int cast: 1080x1920 px at
                // density 2.625 gives 411.43 and 731.43, which become 411 and 731.
                width = (int) (displaySize.x / context.getResources().getDisplayMetrics().density);
                height = (int) (displaySize.y / context.getResources().getDisplayMetrics().density);
                break;
            default:
                // Every other size takes its fixed width and height from the BannerSize value.
                width = bannerSize.width;
                height = bannerSize.height;

        }

        // Video sizes are forced into landscape, with the larger side as w: 411x731 becomes w 731,
        // h 411. Other ad types keep their orientation.
        if (adType == AdType.VIDEO) {
            size.put("w", width < height ? height : width);
            size.put("h", width < height ? width : height);
        } else {
            size.put("w", width);
            size.put("h", height);
        }

        return size;
    }

    @NonNull
    private static JSONObject buildUser(@NonNull final UserData userData) throws JSONException {
        final JSONObject user = new JSONObject();

        if (userData.hasBirthday()) {
            final Date birthday = userData.getBirthday();
            // Locale.US keeps the date digits and pattern independent of the device locale. A
            // fresh formatter on each call means no SimpleDateFormat instance is shared between
            // threads.
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            user.put("birthday", formatter.format(birthday));
        }
        if (userData.hasGender()) {
            user.put("gender", userData.getGender());
        }
        if (userData.hasInterests()) {
            final JSONArray jsonInterests = new JSONArray();
            // Interests are copied in the collection's iteration order.
            for (final String interest : userData.getInterests()) {
                jsonInterests.put(interest);
            }
            user.put("interests", jsonInterests);
        }
        // Unlike the optional fields above, the consent flag is always written, so the server
        // always receives a boolean.
        user.put("hasConsent", userData.hasConsent());

        return user;
    }

    @NonNull
    private static JSONObject buildDevice(@NonNull final Context context) throws JSONException {
        final StaticDeviceData staticDeviceData = StaticDeviceData.getInstance(context);
        final AdvertisingIdInfoRetriever adIdInfoRetriever = new AdvertisingIdInfoRetriever(context);

        final JSONObject device = new JSONObject();
        final DeviceId deviceID = staticDeviceData.getDeviceId();
        device.put("id", deviceID.id);
        device.put("idType", deviceID.type);
        device.put("platform", "ANDROID");
        device.put("vendor", StaticDeviceData.VENDOR);
        device.put("model", StaticDeviceData.MODEL);
        device.put("osVersion", StaticDeviceData.OS_VERSION);
        device.put("userAgent", staticDeviceData.getUserAgent());
        device.put("screenSize", buildScreenSize(staticDeviceData));
        device.put("isTablet", DeviceUtils.isTablet(context));
        device.put("locale", buildLocale(staticDeviceData));
        // When no operator params are available, buildCarrier returns null and the carrier key is
        // omitted.
        device.put("carrier", buildCarrier(DeviceUtils.getMobileNetworkOperatorParams(context)));
        device.put("limitTracking", adIdInfoRetriever.isLimitAdTrackingEnabled());
        device.put("screenOrientation", DeviceUtils.getScreenOrientation(context));
        device.put("connectionType", DeviceUtils.getNetworkType(context));

        return device;
    }

    @NonNull
    private static JSONObject buildScreenSize(@NonNull final StaticDeviceData staticDeviceData) throws JSONException {
        final int displayX = staticDeviceData.getDisplaySize().x;
        final int displayY = staticDeviceData.getDisplaySize().y;

        final JSONObject screenSize = new JSONObject();
        // Screen size is normalized to portrait, with the smaller side as w: 1920x1080 becomes w
        // 1080, h 1920. Equal sides take the else branch and produce the same numbers.
        if (displayX < displayY) {
            screenSize.put("w", displayX);
            screenSize.put("h", displayY);
        } else {
            screenSize.put("w", displayY);
            screenSize.put("h", displayX);
        }

        return screenSize;
    }

    @NonNull
    private static JSONObject buildLocale(@NonNull final StaticDeviceData staticDeviceData) throws JSONException {
        final JSONObject deviceLocale = new JSONObject();
        deviceLocale.put("country", staticDeviceData.getDeviceLocale().country);
        deviceLocale.put("language", staticDeviceData.getDeviceLocale().language);

        return deviceLocale;
    }

    @Nullable
    public static JSONObject buildCarrier(@Nullable final MobileNetworkOperatorParams mobileNetworkOperatorParams) throws JSONException {
        // A null result here leaves the carrier key out of the device object.
        if (mobileNetworkOperatorParams == null) {
            return null;
        }

        final JSONObject carrier = new JSONObject();
        // mcc and mnc are sent as strings, whatever type their fields have.
        carrier.put("mcc", String.valueOf(mobileNetworkOperatorParams.mcc));
        carrier.put("mnc", String.valueOf(mobileNetworkOperatorParams.mnc));

        return carrier;
    }

    /**
     * The caller must make sure lat and lon are non-null; buildInventory checks this before
     * calling.
     */
    @NonNull
    public static JSONObject buildLocation(@NonNull final VisitorDetectedLocation detectedLocation) throws JSONException {
        final JSONObject location = new JSONObject();
        location.put("lat", detectedLocation.lat);
        location.put("lon", detectedLocation.lon);

        return location;
    }

    @NonNull
    @WorkerThread
    private static JSONObject buildSdk(@NonNull final Set<String> adapters) throws JSONException {
        final JSONObject sdk = new JSONObject();
        // An empty adapter set yields null here, which removes clientAdapters from the sdk object.
        sdk.put("clientAdapters", buildClientAdapters(adapters));
        sdk.put("version", Belbelix.sdkVersion());
        sdk.put("features", buildFeatures());

        return sdk;
    }

    @NonNull
    private static JSONArray buildFeatures() {
        return new JSONArray(Collections.singletonList(FEATURE_CALLBACKS_TRACKING));
    }

    @Nullable
    private static JSONArray buildClientAdapters(@NonNull final Set<String> availableAdapters) {
        // An empty set returns null rather than an empty array, so the key is dropped instead of
        // being sent as [].
        if (availableAdapters.isEmpty()) {
            return null;
        }

        final JSONArray clientAdapters = new JSONArray();
        for (final String clientAdapter : availableAdapters) {
            clientAdapters.put(clientAdapter);
        }

        return clientAdapters;
    }

    @Nullable
    public static JSONObject buildApp(@NonNull final Context context) throws JSONException {
        final PackageInfo packageInfo;
        try {
            // The flags value 0 requests the basic PackageInfo only, with no extra data.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info the app section is null and omitted; a null versionName
            // likewise removes the version key.
            return null;
        }

        final JSONObject appJSON = new JSONObject();
        appJSON.put("bundle", packageInfo.packageName);
        appJSON.put("version", packageInfo.versionName);

        return appJSON;
    }
}
