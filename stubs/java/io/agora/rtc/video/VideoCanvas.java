/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc), live video that cannot be had here: no picture or
 * sound flows. See RtcEngine for the API.
 */
package io.agora.rtc.video;

import android.view.View;

/**
 * Where a user's video is shown: a view from RtcEngine.CreateRendererView, how it fills it, and
 * whose video it is (0 for the local user).
 */
public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public final View view;
    public final int renderMode;
    public final int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
