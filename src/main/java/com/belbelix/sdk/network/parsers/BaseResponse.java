/*
 * Parses the shared envelope of ad server replies: toJson turns the reply text into a JSONObject,
 * and the constructor reads the status plus three optional sections, each built by its own Builder
 * only when present as a JSON object. Callers such as HandshakeCall read the sections through the
 * getters and must handle null for each optional one.
 */
package com.belbelix.sdk.network.parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdPoolSettings;
import com.belbelix.sdk.base.DoNotDisturb;
import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.network.parser.ResponseParsingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common part of every ad server reply: its status and, where sent, the handshake, the
 * do-not-disturb period and the ad pool settings.
 */
public class BaseResponse {

    @NonNull
    private final ResponseStatus status;
    @Nullable
    private final Handshake handshake;
    @Nullable
    private final DoNotDisturb doNotDisturb;
    @Nullable
    private final AdPoolSettings adPoolSettings;

    /**
     * A missing or unknown "status" counts as ERROR.
     */
    public BaseResponse(@NonNull final JSONObject json) throws ResponseParsingException {
        ResponseStatus parsed;
        try {
            // optString gives "" for a missing key, and valueOf matches constant names exactly,
            // case included, so a reply without "status", or with a value that is not such a name,
            // lands in the catch.
            parsed = ResponseStatus.valueOf(json.optString("status"));
        } catch (final IllegalArgumentException e) {
            parsed = ResponseStatus.ERROR;
        }
        status = parsed;
        // optJSONObject returns null both when the key is absent and when its value is not an
        // object, so a malformed section is treated as absent instead of failing the parse.
        final JSONObject handshakeJson = json.optJSONObject("handshake");
        handshake = handshakeJson != null ? new Handshake.Builder(handshakeJson).build() : null;
        final JSONObject dndJson = json.optJSONObject("doNotDisturb");
        doNotDisturb = dndJson != null ? new DoNotDisturb.Builder(dndJson).build() : null;
        final JSONObject poolJson = json.optJSONObject("adPool");
        adPoolSettings = poolJson != null ? new AdPoolSettings.Builder(poolJson).build() : null;
    }

    @NonNull
    public static JSONObject toJson(@NonNull final String content) throws ResponseParsingException {
        try {
            return new JSONObject(content);
        } catch (final JSONException e) {
            // Also reached for text that is valid JSON but not an object, such as "[]"; the whole
            // reply text goes into the message verbatim.
            throw new ResponseParsingException("Couldn't parse response: [" + content + "]", e);
        }
    }

    @NonNull
    public ResponseStatus getStatus() {
        return status;
    }

    @Nullable
    public Handshake getHandshake() {
        return handshake;
    }

    @Nullable
    public DoNotDisturb getDoNotDisturb() {
        return doNotDisturb;
    }

    @Nullable
    public AdPoolSettings getAdPoolSettings() {
        return adPoolSettings;
    }
}
