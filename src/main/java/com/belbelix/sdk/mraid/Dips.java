/*
 * Converts between pixels and density-independent pixels using the density of the context's
 * current display metrics, and both directions truncate toward zero.
 */
package com.belbelix.sdk.mraid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class Dips {

    private Dips() {
        // no instances
    }

    public static int pxToDip(@NonNull Context context, @Px int px) {
        float scale = getDisplayMetrics(context).density;
        // With density 2.0, 15 px gives 7.5, which the cast turns into 7 dips.
        return (int) (px / scale);
    }

    @Px
    public static int dipToPx(@NonNull Context context, int dips) {
        // At density 1.5, 10 dips give 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dips,
                getDisplayMetrics(context));
    }

    @NonNull
    private static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
        return context.getResources().getDisplayMetrics();
    }

}
