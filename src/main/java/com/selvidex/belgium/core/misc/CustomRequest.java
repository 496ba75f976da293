/*
 * Sends form fields with Volley and hands the caller a parsed JSONObject. Volley reads getParams
 * to encode the request body. Parsing happens in parseNetworkResponse, where the raw bytes are
 * decoded with the reply's charset and then parsed as JSON. A successful result carries cache
 * entries built from the reply headers, and deliverResponse then passes it to the success
 * listener. A bad charset or malformed JSON becomes a ParseError, which goes to the error listener
 * instead.
 */
package com.selvidex.belgium.core.misc;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Volley request that posts its params as form fields and delivers the reply as a JSONObject.
 */
public class CustomRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    /**
     * getParams returns this map unchanged, and Volley URL-encodes it into the body for POST and
     * PUT requests; null means no body.
     */
    private Map<String, String> params;

    public CustomRequest(int method, String url, Map<String, String> params,
                         Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = responseListener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A reply without a charset is read as UTF-8
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // parseCacheHeaders builds the cache entry from the response headers, so Volley caches
            // and expires this reply as those headers direct.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failures are wrapped the same way, so the error listener sees a ParseError no
            // matter which step failed.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
