/*
 * Holds a server-issued key with a lifetime in minutes; the expiry time is fixed when the object
 * is built. The JSON builder requires both "key" and "ttl" and wraps any parse failure in
 * ResponseParsingException. newBuilder copies the key and ttl, so building from it restarts the
 * lifetime. clearKey removes the key, which makes the handshake count as expired and not valid.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.network.parser.ResponseParsingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class Handshake {

  @Nullable
  private String key;
  private final int ttlMinutes;
  private final long expiresAtMillis;

  private Handshake(@Nullable final String key, final int ttlMinutes) {
    this.key = key;
    this.ttlMinutes = ttlMinutes;
    // For example, ttl 10 expires 600000 ms after construction. 60L forces long arithmetic, so
    // large minute counts do not overflow int.
    this.expiresAtMillis = System.currentTimeMillis() + ttlMinutes * 60L * 1000L;
  }

  @NonNull
  public Builder newBuilder() {
    return new Builder(this);
  }

  boolean isExpired() {
    // At the exact expiry millisecond, neither isExpired nor isValid is true.
    return TextUtils.isEmpty(key) || (expiresAtMillis < System.currentTimeMillis());
  }

  public boolean isValid() {
    return !TextUtils.isEmpty(key) && (expiresAtMillis > System.currentTimeMillis());
  }

  @Nullable
  public String getKey() {
    return key;
  }

  public int getTtlMinutes() {
    return ttlMinutes;
  }

  void clearKey() {
    key = null;
  }

  public static class Builder {

    @Nullable
    private final String key;
    @Nullable
    private Integer ttlMinutes;

    private Builder(@NonNull final Handshake handshake) {
      key = handshake.key;
      ttlMinutes = handshake.ttlMinutes;
    }

    public Builder(@NonNull final JSONObject object) throws ResponseParsingException {
      try {
        key = object.getString("key");
        ttlMinutes = object.getInt("ttl");
      } catch (final JSONException exc) {
        throw new ResponseParsingException("Couldn't parse response: [" + object + "]", exc);
      }
    }

    @NonNull
    public Handshake build() {
      if (ttlMinutes == null) {
        // A null ttl becomes 0, which gives a handshake whose expiry time is the moment of its
        // construction.
        ttlMinutes = 0;
      }
      return new Handshake(key, ttlMinutes);
    }
  }
}
