package com.belbelix.sdk.mraid;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.DisplayMetrics;
import android.view.View;

import com.belbelix.sdk.mraid.properties.MRAIDRectangle;

/**
 * Polls a view's on-screen rectangle on a handler and reports exposure only when that rectangle
 * changes.
 */
public class ExposeChecker {

    interface ExposureListener {

        /**
         * exposure states <br>
         *
         * @param exposedPercentage exposed percentage <br>
         * @param exposedRect       exposed rect
         */
        void onExposureChanged(float exposedPercentage, @NonNull MRAIDRectangle exposedRect);
    }

    @NonNull
    private MRAIDRectangle lastRectangle;

    @Nullable
    private View view;

    @Nullable
    private ExposureListener listener;

    final long delayMs;

    final int screenWidth;

    final int screenHeight;

    @NonNull
    final Handler handler;

    @NonNull
    final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // request next run
            handler.postDelayed(checkTask, delayMs);

            // check for rectangle changes
            if (view != null) {
                MRAIDRectangle exposedRect = getVisibleRectangle(view);
                // Listeners hear only about changes. Since lastRectangle starts all-zero, a view
                // that stays hidden never triggers a callback.
                if (!lastRectangle.equals(exposedRect)) {
                    lastRectangle = exposedRect;
                    if (listener != null) {
                        float exposedPercentage = exposurePercent(lastRectangle, screenWidth, screenHeight);
                        listener.onExposureChanged(exposedPercentage, lastRectangle);
                    }
                }
            }
        }
    };

    @VisibleForTesting
    ExposeChecker(long delayMs, int screenWidth, int screenHeight, @NonNull Handler handler) {
        this.delayMs = delayMs;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.handler = handler;
        // All-zero matches what getVisibleRectangle returns for a hidden or detached view.
        this.lastRectangle = new MRAIDRectangle(0, 0, 0, 0);
    }

    ExposeChecker(long delayMs, @NonNull DisplayMetrics metrics) {
        // Posting to the main looper keeps the View calls in checkTask on the UI thread.
        this(delayMs, metrics.widthPixels, metrics.heightPixels, new Handler(Looper.getMainLooper()));
    }

    static MRAIDRectangle getVisibleRectangle(@NonNull View view) {
        // Only this view's own visibility and whether it has a parent are checked.
        if (view.getVisibility() != View.VISIBLE || view.getParent() == null) {
            // the view is not visible
            return new MRAIDRectangle(0, 0, 0, 0);
        }

        // get location on screen
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int w = view.getWidth();
        int h = view.getHeight();

        return new MRAIDRectangle(x, y, w, h);
    }

    /**
     * Example on a 1080x1920 screen: x=-20, y=0, w=100, h=50 gives xOffset 80 and yOffset 50, so
     * 4000 of 5000 px, which is 80%.
     */
    static float exposurePercent(@NonNull MRAIDRectangle rectangle, int screenWidth, int screenHeight) {
        long totalArea = rectangle.width * rectangle.height;

        // the width/height of the part of the rectangle that lies within the screen bounds
        long xOffset = rectangle.x < 0 ?
                rectangle.width + rectangle.x :
                rectangle.x + rectangle.width > screenWidth ? screenWidth - rectangle.x : rectangle.width;
        long yOffset = rectangle.y < 0 ? rectangle.height + rectangle.y :
                rectangle.y + rectangle.height > screenHeight ? screenHeight - rectangle.y : rectangle.height;

        long offsetArea = Math.max(0, xOffset) * Math.max(0, yOffset);

        return 100f * offsetArea / totalArea;
    }

    /**
     * Check for exposure changes on the specified view and
     * set the listener<br>
     * Call {@link #start()} to start monitoring for changes<br>
     * Call {@link #stop()} to stop monitoring for changes<br>
     *
     * @param view     the view to monitor
     * @param listener the listener
     */
    public void setViewListener(@Nullable View view, @Nullable ExposureListener listener) {
        this.view = view;
        this.listener = listener;
    }

    /**
     * Start monitoring for changes
     */
    public void start() {
        // Stopping first means repeated start() calls never leave two pending runs.
        stop();
        handler.postDelayed(checkTask, delayMs);
    }

    /**
     * Stop monitoring for changes
     */
    public void stop() {
        handler.removeCallbacks(checkTask);
    }

}
