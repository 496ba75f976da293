package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parser.ResponseParsingException;
import com.belbelix.sdk.network.parsers.BaseResponse;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the ad server for a new handshake of an ad unit, sending back the previous key, and keeps
 * the do-not-disturb period and ad pool settings that come with it.
 */
class HandshakeCall extends ApiCall<BaseResponse> {

    HandshakeCall(@NonNull final String adUnitId,
                  @NonNull final Set<String> availableAdapters,
                  @NonNull final AdType adType,
                  @NonNull final AdUnitStorage adUnitStorage,
                  @NonNull final HttpClient httpClient) {
        super(adUnitId, availableAdapters, adType, adUnitStorage, httpClient);
    }

    /**
     * Only the do-not-disturb check: the inherited one would ask for a handshake again, without end.
     */
    @Override
    protected void prepareRequest(@NonNull final Context context) throws ServerException {
        if (adUnitStorage.isDoNotDisturb()) {
            throw new ServerException("DoNotDisturb for <" + adUnitId + ">");
        }
    }

    @NonNull
    @Override
    protected JSONObject buildRequest(@NonNull final Context context) throws JSONException {
        return super.buildRequest(context)
                .put("handshake", ApiRequest.buildHandshakeKey(adUnitStorage.getHandshakeKey()))
                .put("adUnit", ApiRequest.buildAdUnit(adUnitId, adType));
    }

    @NonNull
    @Override
    protected BaseResponse buildResponse(@NonNull final String responseString) throws ResponseParsingException {
        return new BaseResponse(BaseResponse.toJson(responseString));
    }

    @Override
    protected void onResponse(@NonNull final Context context, @NonNull final BaseResponse response) {
        adUnitStorage.setErrorDoNotDisturb(response.getDoNotDisturb());
        adUnitStorage.setAdPoolSettings(response.getAdPoolSettings());
    }

    @Override
    String buildUrl(@NonNull final Context context) {
        return Belbelix.adServer + "handshake";
    }
}
