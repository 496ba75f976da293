/*
 * Holds two Base64 PNG texts for the close button, a normal and a pressed one, and turns either
 * into a Drawable for the given Resources.
 */
package com.belbelix.sdk.mraid;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Base64;

/**
 * The MRAID close button's images (40x40 PNG: a white cross on a dark disc, darker when pressed),
 * as Base64 text.
 */
public final class MRAIDAssets {

    /**
     * Normal-state image, the counterpart of NEW_CLOSE_PRESSED_IN_BASE_64; both reach the screen
     * only through getDrawableFromBase64.
     */
    public static final String NEW_CLOSE_IN_BASE_64 =
            "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAq0lEQVR42u2YSw6AMAhEPfrcvO6N2pZPmamSsCvhJQQKcxwfMHScEqoMFkFOC5YCimSnhnNBYrFTw01Boti1AV+D28VGkxriYgBHkllizKVtDxb1vgdpBrxLOvM2DHA0cQAcXJ3bjObpaGRDekcOMiEjZiKyIKOG9p6A1CWmbpKKMUM/qPf46qqXBfp1S2Jh/W8S9ctun8NdQvqQEI8k5DcJAVNGApYR0ZfZCal++Q0RxQd2AAAAAElFTkSuQmCC";

    public static final String NEW_CLOSE_PRESSED_IN_BASE_64 =
            "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAArElEQVR42u2YSw7AIAhEe/+Tza3svmmr8pEZWxJ2El5CQJjj+ICh45RQZbAIclqwFFAkOzWcCxKLnRpuChLFrg34GtwuNprUEBcDOJLMEmMubXuwqPc9SDPgXdKZt2GAo4kD4ODq3GY0T0cjG9I7cpAJGTETkQUZNbT3BKQuMXWTVIwZ+kG9x1dXvSzQr1sSC+t/k6hfdvsc7hLSh4R4JCG/SQiYMhKwjIi+zE57CPvcP76DOgAAAABJRU5ErkJggg==";

    private MRAIDAssets() {
    }

    @NonNull
    public static Drawable getDrawableFromBase64(@NonNull final Resources resources, @NonNull final String base64) {
        // Base64.DEFAULT accepts the text as it stands, line breaks included; text that is not
        // valid Base64 makes decode throw IllegalArgumentException.
        final byte[] png = Base64.decode(base64, Base64.DEFAULT);
        // Passing resources lets the BitmapDrawable take the display density for its size; if
        // decodeByteArray can't read the bytes it returns null and the drawable holds no bitmap.
        return new BitmapDrawable(resources, BitmapFactory.decodeByteArray(png, 0, png.length));
    }
}
