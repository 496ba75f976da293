package com.belbelix.sdk.mraid.internal;

import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses the command URLs mraid.js sends, mraid://command?key=value&..., into "command" plus the
 * URL-decoded parameters.
 */
public final class MRAIDParser {

    private static final String SCHEME = "mraid://";

    private MRAIDParser() {
    }

    /**
     * @return the command and its parameters, or null when the URL is no command URL.
     */
    @Nullable
    public static Map<String, String> parseCommandUrl(@Nullable final String commandUrl) {
        if (commandUrl == null || !commandUrl.startsWith(SCHEME)) {
            return null;
        }
        final String rest = commandUrl.substring(SCHEME.length());
        final int queryIndex = rest.indexOf('?');
        final Map<String, String> params = new HashMap<>();
        params.put("command", queryIndex < 0 ? rest : rest.substring(0, queryIndex));
        if (queryIndex >= 0) {
            try {
                for (final String pair : rest.substring(queryIndex + 1).split("&")) {
                    final int eq = pair.indexOf('=');
                    // Pairs without '=' or with an empty key are skipped; a later duplicate key
                    // overwrites an earlier one, and a key named command replaces the command.
                    if (eq > 0) {
                        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            } catch (final UnsupportedEncodingException | IllegalArgumentException e) {
                return null;
            }
        }
        return params;
    }
}
