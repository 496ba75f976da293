package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.network.http.ByteArrayHttpBody;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpMethod;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.HttpResponse;
import com.belbelix.sdk.network.parser.ResponseParsingException;
import com.belbelix.sdk.network.parsers.BaseResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each and every API call of the SDK should extend from this class.
 *
 * A request handshake will be attempted in case it's not resolved.
 */
abstract class ApiCall<T extends BaseResponse> {

    /**
     * Body substituted for a 204 response, so buildResponse sees an EMPTY status instead of no
     * content. org.json's parser accepts the single quotes.
     */
    private static final String NO_ADS_MASKING = "{'status': 'EMPTY'}";

    @NonNull
    protected final AdType adType;

    @NonNull
    protected final String adUnitId;

    @NonNull
    final Set<String> availableAdapters;

    @NonNull
    final AdUnitStorage adUnitStorage;

    @NonNull
    private final HttpClient httpClient;

    @Nullable
    private HandshakeCall handshakeKeyCall;

    /**
     * The creator.
     *
     * @param adUnitId          the ad unit id, of the request.
     * @param availableAdapters set of currently available adapters
     * @param adType            {@link AdType}
     * @param adUnitStorage     storage instance for saving handshake
     * @param httpClient        http client for networking
     */
    ApiCall(@NonNull final String adUnitId,
            @NonNull final Set<String> availableAdapters,
            @NonNull final AdType adType,
            @NonNull final AdUnitStorage adUnitStorage,
            @NonNull final HttpClient httpClient) {
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.availableAdapters = availableAdapters;
        this.httpClient = httpClient;
        this.adUnitStorage = adUnitStorage;
    }

    /**
     * Executes the request with a synchronous (thread-blocking) fashion.
     *
     * {@link #buildRequest(Context)} defines the underlying {@link JSONObject}
     *  that is used for the network transaction.
     *
     * In case where {@link AdUnitStorage#hasValidHandshake()} is false,
     *  an attempt to obtain a new one, is carried out.
     *
     * @param context the Context that holds this given call. CANNOT be {@code null}.
     * @return the {@link T}, the ApiCall instantiated with.
     *      Throws {@link ServerException} in case that Server replied with an internal error.
     * @throws IOException thrown by the {@link HttpClient} implementation (SO exceptions), and other underlying socket layers.
     * @throws ResponseParsingException thrown in case that Ad server's
     *      response couldn't be parsed properly.
     */
    @CallSuper
    @NonNull
    @WorkerThread
    public T execute(@NonNull final Context context) throws IOException, ResponseParsingException {
        // Runs outside the try, so handshake and do-not-disturb failures propagate unchanged and
        // are never wrapped as ResponseParsingException.
        prepareRequest(context);

        try {
            final String url = buildUrl(context);

            // A null or empty URL aborts before any network traffic.
            if (TextUtils.isEmpty(url)) {
                throw new IOException("Endpoint not found for <" + adUnitId + ">");
            }

            final JSONObject content = buildRequest(context);
            final String contentString = content.toString();

            Logger.debug(String.format("Thread name: %s, REQUEST: url %s [%s]",
                    Thread.currentThread().getName(), url, contentString));

            final HttpResponse response = httpClient.execute(new HttpRequest.Builder()
                    .setHttpMethod(HttpMethod.POST)
                    .setUrl(url)
                    .setHeaders(buildHeaders())
                    .setBody(new ByteArrayHttpBody(contentString, "application/json"))
                    .build());

            final int statusCode = response.getStatusCode();
            // 5xx is checked first so it raises ServerException, while other 4xx raise a plain
            // IOException. Both clear the handshake and set do-not-disturb. The next call on this
            // ad unit therefore needs a new handshake and is refused while do-not-disturb holds.
            if (statusCode >= 500) {
                adUnitStorage.resetHandshake();
                adUnitStorage.setDoNotDisturbByErrorResponse();
                throw new ServerException("Ad server internal error occurred.");
            }

            if (statusCode >= 400) {
                Logger.debug("Server response content is: " + response.getContent());
                adUnitStorage.resetHandshake();
                adUnitStorage.setDoNotDisturbByErrorResponse();
                throw new IOException("Server response status is: " + statusCode);
            }

            // Every code below 400 reaches parsing. A 204 body is replaced with the EMPTY mask,
            // and any other null body becomes an empty string for buildResponse.
            String responseString = response.getContent();
            if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                // no content: assume that server responds with "EMPTY" status
                responseString = NO_ADS_MASKING;
            } else if (responseString == null) {
                responseString = "";
            }

            Logger.debug(String.format("Thread name: %s, RESPONSE: %s",
                    Thread.currentThread().getName(), responseString));

            final T res = buildResponse(responseString);
            // Only OK stores the response's handshake and fires onResponse. EMPTY leaves the
            // stored handshake untouched, and any other status becomes an IOException.
            switch (res.getStatus()) {
                case OK:
                    adUnitStorage.setHandshake(res.getHandshake());
                    onResponse(context, res);
                    return res;
                case EMPTY:
                    onEmptyResponse();
                    return res;
                default:
                    throw new IOException("Invalid ResponseStatus: <" + res.getStatus() + ">");
            }
        } catch (final JSONException e) {
            throw new ResponseParsingException(e);
        }
    }

    /**
     * Applicable steps that should take place before running the request.
     * This includes, an attempt to request a new handshake (by reusing existing {@link HandshakeCall}).
     * Subclasses might override.
     *
     * @param context that holds this given call. CANNOT be {@code null}.
     * @throws IOException Thrown by the {@link HttpClient} implementation (SO exceptions), and other underlying socket layers.
     * @throws ResponseParsingException in case that Ad server's response couldn't be properly parsed.
     */
    protected void prepareRequest(@NonNull final Context context) throws IOException, ResponseParsingException {
        // The handshake call is expected to store a new handshake in adUnitStorage. The second
        // check turns an empty or expired result into ServerException instead of sending the
        // request without one.
        if (!adUnitStorage.hasValidHandshake()) {
            getHandshakeKeyCall().execute(context);
            if (!adUnitStorage.hasValidHandshake()) {
                throw new ServerException("Handshake is empty or expired <" + adUnitId + ">");
            }
        }

        // refuse to call the server while do-not-disturb is active
        if (adUnitStorage.isDoNotDisturb()) {
            throw new ServerException("DoNotDisturb for <" + adUnitId + ">");
        }
    }

    /**
     * @return {@link Map} of key, value pairs, that represent HTTP headers that will be applied
     *  during the API call. Empty map if none (i.e. {@link Collections#emptyMap()}
     */
    @NonNull
    protected Map<String, String> buildHeaders() {
        return Collections.emptyMap();
    }


    /**
     * Builds the {@link JSONObject} that is used for the network transaction.
     * Subclasses overriding it must call super.
     *
     * @param context that holds this given call. SHOULD NOT be stored. Cannot be {@code null}
     * @return the {@link JSONObject} of the request content.
     * @throws JSONException if {@link JSONObject} couldn't be built for some reason.
     */
    @CallSuper
    @NonNull
    protected JSONObject buildRequest(@NonNull final Context context) throws JSONException {
        // Every request carries the inventory. Overrides extend the object returned here.
        return new JSONObject()
                .put("inventory", ApiRequest.buildInventory(context, availableAdapters));
    }

    /**
     * Returns a (reusable) instance of {@link #handshakeKeyCall}
     */
    @NonNull
    private HandshakeCall getHandshakeKeyCall() {
        // Created on first need and then reused by every later execute of this call.
        if (handshakeKeyCall == null) {
            handshakeKeyCall = new HandshakeCall(adUnitId, availableAdapters, adType, adUnitStorage, httpClient);
        }
        return handshakeKeyCall;
    }

    @VisibleForTesting
    void setHandshakeKeyCall(@Nullable final HandshakeCall handshakeKeyCall) {
        // Lets tests inject a handshake call. Null makes the next getHandshakeKeyCall build a
        // default one.
        this.handshakeKeyCall = handshakeKeyCall;
    }

    @NonNull
    protected abstract T buildResponse(@NonNull final String responseString) throws ResponseParsingException;

    /**
     * Hook that is called when SDK receives OK response and was able to parse it successfully.
     * Does nothing. Subclasses may override.
     *
     * @param context the Context. Cannot be {@code null}
     * @param response the caller {@link T} response. Cannot be {@code null}
     */
    protected void onResponse(@NonNull final Context context, @NonNull final T response) {
        // no-op
    }

    protected void onEmptyResponse() {
        // no-op
    }

    @Nullable
    @VisibleForTesting
    abstract String buildUrl(@NonNull final Context context);
}
