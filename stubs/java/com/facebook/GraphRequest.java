/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot be had here.
 * The signed-in account is the setting "facebook.id", "facebook.name", "facebook.email",
 * "facebook.picture" (system properties); sign-in is cancelled when "facebook.id" is unset.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for the signed-in account's profile. It answers on the main thread with the fields
 * asked for among {"id", "name", "email", "picture": {"data": {"url"}}}, taken from the setting,
 * the id being the token's.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    /** Told the profile asked for. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // the fields asked for, e.g. "id,name,email,picture.type(large)"; by default id and name
                List<String> fields = new ArrayList<>();
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    fields.add(field.split("[.(]")[0].trim());
                }
                JSONObject me = new JSONObject();
                try {
                    if (fields.contains("id")) me.put("id", accessToken.getUserId());
                    if (fields.contains("name")) me.put("name", System.getProperty("facebook.name"));
                    if (fields.contains("email")) me.put("email", System.getProperty("facebook.email"));
                    if (fields.contains("picture")) {
                        me.put("picture", new JSONObject().put("data", new JSONObject().put("url", System.getProperty("facebook.picture", ""))));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
