/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc), live video that cannot be had here: no picture or
 * sound flows, and no other user ever shows up in a channel. The API, a subset of the real one:
 *   RtcEngine.create(context, appId, handler)     a new engine that reports to handler
 *   setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
 *   setClientRole(Constants.CLIENT_ROLE_BROADCASTER or CLIENT_ROLE_AUDIENCE)
 *   enableVideo(), startPreview(), stopPreview()
 *   RtcEngine.CreateRendererView(context)        a SurfaceView to put in the layout (it stays blank)
 *   setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, 0))
 *   setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid))
 *   joinChannel(token, channelName, optionalInfo, uid)   then onJoinChannelSuccess(channel, uid, elapsed);
 *                                                 uid 0 asks the engine for one
 *   leaveChannel()                                then onLeaveChannel(stats)
 *   RtcEngine.destroy()                           done with the engine
 * Methods answering int return 0 for success. Handler calls come later, on the main thread.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.Random;

/**
 * A live-video engine: joins and leaves one channel at a time and tells its handler.
 */
public class RtcEngine {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler handler;
    private String channel;
    private long joinedAt;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        return new RtcEngine(handler);
    }

    public static void destroy() {
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        final long start = SystemClock.elapsedRealtime();
        final int uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                channel = channelName;
                joinedAt = SystemClock.elapsedRealtime();
                handler.onJoinChannelSuccess(channelName, uid, (int) (joinedAt - start));
            }
        });
        return 0;
    }

    public int leaveChannel() {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (channel == null) return;
                IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
                stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
                channel = null;
                handler.onLeaveChannel(stats);
            }
        });
        return 0;
    }
}
