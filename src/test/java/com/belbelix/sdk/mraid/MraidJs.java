package com.belbelix.sdk.mraid;

import android.content.Context;

import com.belbelix.sdk.utils.IOUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Scriptable;

/**
 * Runs the SDK's mraid.js and then the given scripts in Rhino, as a page's JavaScript would run
 * (Robolectric's WebView runs none), with window.mraidBridge as given; returns the last result.
 */
public final class MraidJs {

    /** A bridge that keeps the command URLs mraid.js sends. */
    public static class Commands {
        public final List<String> urls = new ArrayList<>();

        public void send(String url) {
            urls.add(url);
        }
    }

    public static String run(Context context, Object bridge, String... scripts) throws Exception {
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            scope.put("window", scope, scope);
            scope.put("mraidBridge", scope, org.mozilla.javascript.Context.javaToJS(bridge, scope));
            Object result = cx.evaluateString(scope, new String(IOUtils.toByteArray(context.getAssets().open("mraid.js")),
                    StandardCharsets.UTF_8), "mraid.js", 1, null);
            for (String script : scripts) {
                result = cx.evaluateString(scope, script, "script", 1, null);
            }
            return org.mozilla.javascript.Context.toString(result);
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }
}
