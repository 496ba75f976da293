/*
 * Requests an ad unit's creative through the inherited execute: load records the command's banner
 * size, buildRequest extends the parent's JSON with the stored handshake key and an adUnit entry,
 * and buildResponse wraps the parsed reply as a ShowAdCommand. Requests go to the ad server's "ad"
 * path.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parser.ResponseParsingException;
import com.belbelix.sdk.network.parsers.BaseResponse;

import java.io.IOException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches an ad unit's creative from the ad server, sending the handshake key that the inherited
 * preparation obtains first.
 */
public class GetServerAdCall extends ApiCall<ShowAdCommand> implements GetAdLoadable {

    /**
     * Overwritten by every load from its command, and null when the command has none; buildRequest
     * reads it to choose how the ad unit is described.
     */
    @Nullable
    private BannerSize bannerSize;

    public GetServerAdCall(@NonNull final String adUnitId,
                           @NonNull final Set<String> availableAdapters,
                           @NonNull final AdType adType,
                           @NonNull final AdUnitStorage adUnitStorage,
                           @NonNull final HttpClient httpClient) {
        super(adUnitId, availableAdapters, adType, adUnitStorage, httpClient);
    }

    /**
     * Synchronized because the banner size travels through a shared field rather than a parameter:
     * two loads on one instance at once would otherwise share it.
     */
    @NonNull
    @Override
    public synchronized ShowAdCommand load(@NonNull final Context context, @NonNull final GetServerAdCommand command)
            throws IOException, ResponseParsingException {
        bannerSize = command.bannerSize;
        return execute(context);
    }

    @NonNull
    @Override
    protected JSONObject buildRequest(@NonNull final Context context) throws JSONException {
        // A non-null banner size selects the buildAdUnit overload that also takes the context and
        // the size; without one only the unit id and ad type go into "adUnit".
        return super.buildRequest(context)
                .put("handshake", ApiRequest.buildHandshakeKey(adUnitStorage.getHandshakeKey()))
                .put("adUnit", bannerSize != null
                        ? ApiRequest.buildAdUnit(context, adUnitId, bannerSize, adType)
                        : ApiRequest.buildAdUnit(adUnitId, adType));
    }

    @NonNull
    @Override
    protected ShowAdCommand buildResponse(@NonNull final String responseString) throws ResponseParsingException {
        // A reply that is not a JSON object fails in toJson as ResponseParsingException before any
        // ShowAdCommand is built.
        return new ShowAdCommand(BaseResponse.toJson(responseString));
    }

    @Override
    String buildUrl(@NonNull final Context context) {
        // Belbelix.adServer is concatenated directly, so it must end with the path separator for
        // the result to name the "ad" endpoint.
        return Belbelix.adServer + "ad";
    }
}
