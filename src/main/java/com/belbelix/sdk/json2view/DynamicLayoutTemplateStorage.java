/*
 * Caches dynamic layout templates per placement in a "templates" folder under the app cache
 * directory. store serializes a template to JSON, Base64-encodes the UTF-8 bytes and writes them
 * to "<placementId>.template", and retrieve reverses those steps to rebuild the template. Both
 * paths resolve the file through templateFile. A failure at any step, from a missing directory to
 * bad Base64 or JSON, leads to no write or a null result rather than an exception.
 */
package com.belbelix.sdk.json2view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.utils.Base64;
import com.belbelix.sdk.utils.Base64Exception;
import com.belbelix.sdk.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public final class DynamicLayoutTemplateStorage {

    private DynamicLayoutTemplateStorage() {/* no instances */}

    /**
     * Nothing is written when the cache directory cannot be created, and errors during
     * serialization or writing are swallowed, so a caller cannot tell whether the template was
     * cached.
     */
    public static void store(@NonNull Context context, @NonNull String placementId, @NonNull DynamicLayoutTemplate template) {
        File file = templateFile(context, placementId);
        if (file == null) {
            return;
        }
        try {
            final byte[] data = template.asJson().toString().getBytes(Charset.forName("UTF-8"));
            IOUtils.writeTo(file, new ByteArrayInputStream(Base64.encode(data).getBytes("UTF8")));
        } catch (IOException | Base64Exception | JSONException fail) {
            //intentionally ignored
        }
    }

    @Nullable
    public static DynamicLayoutTemplate retrieve(@NonNull Context context, @NonNull String placementId) {
        File file = templateFile(context, placementId);
        // An absent or zero-length file means there is no cached template, so null is returned
        // without opening anything.
        if (file == null || !file.exists() || file.length() == 0) {
            return null;
        }
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            final byte[] data = Base64.decode(IOUtils.toByteArray(stream));
            JSONObject json = new JSONObject(new String(data, Charset.forName("UTF-8")));
            return new DynamicLayoutTemplate.Builder(json).build();
        } catch (IOException | Base64Exception | JSONException fail) {
            //intentionally ignored
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    /* intentionally ignored, nothing to do here */
                }
            }
        }
        return null;
    }

    @Nullable
    private static File templateFile(@NonNull Context context, @NonNull String placementId) {
        File dir = templateDir(context);
        // The placement id is used verbatim as the file name, so for id "main" the path ends in
        // "/templates/main.template".
        return dir != null ? new File(dir.getAbsolutePath() + "/" + placementId + ".template") : null;
    }

    @Nullable
    private static File templateDir(@NonNull Context context) {
        File dir = new File(context.getCacheDir().getAbsolutePath() + "/templates");
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                Logger.error("Failed to create template cache dir");
                return null;
            }
        }
        return dir;
    }
}
