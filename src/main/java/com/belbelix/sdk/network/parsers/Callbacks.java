package com.belbelix.sdk.network.parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tracking URLs of a server ad: pinged when it is shown and when it is clicked.
 */
public class Callbacks {

    @NonNull
    public final List<String> impressionUrls;
    @NonNull
    public final List<String> clickUrls;

    /**
     * Parses {"impressionUrls":[..],"clickUrls":[..]}; a missing object or list gives empty lists.
     */
    public Callbacks(@Nullable final JSONObject json) {
        impressionUrls = urls(json != null ? json.optJSONArray("impressionUrls") : null);
        clickUrls = urls(json != null ? json.optJSONArray("clickUrls") : null);
    }

    @NonNull
    private static List<String> urls(@Nullable final JSONArray array) {
        final List<String> urls = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            urls.add(array.optString(i));
        }
        return Collections.unmodifiableList(urls);
    }
}
