/*
 * A WebView that runs MRAID script strings and tracks whether it has been destroyed, so script
 * calls made after destroy are dropped instead of reaching a destroyed view.
 */
package com.belbelix.sdk.mraid;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

public class MRAIDWebView extends WebView {

    private boolean destroyed;

    public MRAIDWebView(Context context) {
        super(context);
    }

    public MRAIDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MRAIDWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MRAIDWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MRAIDWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    @UiThread
    void runJavascript(@Nullable final String javascript) {
        if (TextUtils.isEmpty(javascript)) {
            return;
        }

        if (!isDestroyed()) {
            // Null or empty scripts return early. API levels above KITKAT use evaluateJavascript
            // with no result callback, and older ones load the script as a "javascript:" URL.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                evaluateJavascript(javascript, null);
            } else {
                loadUrl("javascript:" + javascript);
            }
        }
    }

    @Override
    public void destroy() {
        // properly clean-up the view hierarchy: the view is detached before it is destroyed
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Setting the flag makes every later runJavascript call a no-op.
        super.destroy();
        destroyed = true;

        removeAllViews();
    }

    /**
     * Reports only whether destroy on this class has run, as tracked by the flag.
     */
    public boolean isDestroyed() {
        return destroyed;
    }

}
