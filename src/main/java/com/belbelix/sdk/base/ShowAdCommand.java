package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.network.parser.ResponseParsingException;
import com.belbelix.sdk.network.parsers.BaseResponse;
import com.belbelix.sdk.network.parsers.Callbacks;

import org.json.JSONObject;

/**
 * A server ad to show: its markup and tracking callbacks, parsed from the ad server's reply
 * {"status","html","callbacks":{..}}. An EMPTY reply has no markup.
 */
public class ShowAdCommand extends BaseResponse {

  @Nullable
  private final String html;
  @NonNull
  private final Callbacks callbacks;

  public ShowAdCommand(@NonNull final JSONObject json) throws ResponseParsingException {
    super(json);
    html = json.optString("html", null);
    callbacks = new Callbacks(json.optJSONObject("callbacks"));
  }

  @Nullable
  public String getHtml() {
    return html;
  }

  @NonNull
  public Callbacks getCallbacks() {
    return callbacks;
  }
}
