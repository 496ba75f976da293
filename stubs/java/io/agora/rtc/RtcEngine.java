/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc), live video that cannot be had here: no picture or
 * sound flows. The engines of this process share their channels, so a broadcaster is seen by the
 * others in its channel. The API, a subset of the real one:
 *   RtcEngine.create(context, appId, handler)     a new engine that reports to handler
 *   addHandler(handler), removeHandler(handler)   more handlers that are told the same
 *   setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
 *   setClientRole(Constants.CLIENT_ROLE_BROADCASTER or CLIENT_ROLE_AUDIENCE), audience until set
 *   enableVideo(), startPreview()
 *   RtcEngine.CreateRendererView(context)        a SurfaceView to put in the layout (it stays blank)
 *   setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, 0))
 *   setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid))
 *   joinChannel(token, channelName, optionalInfo, uid)   then onJoinChannelSuccess(channel, uid, elapsed),
 *                                                 and onUserJoined(uid, elapsed) for each broadcaster
 *                                                 in the channel; uid 0 asks the engine for one
 *   leaveChannel()                                then onLeaveChannel(stats); a broadcaster's leaving
 *                                                 is onUserOffline(uid, 0) for the others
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A live-video engine: joins and leaves one channel at a time and tells its handlers.
 */
public class RtcEngine {
    /** The engines in each channel of this process, in the order they joined */
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
    private int role = Constants.CLIENT_ROLE_AUDIENCE;
    private String channel;
    private int uid;
    private long joinStart;

    private RtcEngine(IRtcEngineEventHandler handler) {
        handlers.add(handler);
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        return new RtcEngine(handler);
    }

    public static void destroy() {
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public void addHandler(IRtcEngineEventHandler handler) {
        handlers.add(handler);
    }

    public void removeHandler(IRtcEngineEventHandler handler) {
        handlers.remove(handler);
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        this.role = role;
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        joinStart = SystemClock.elapsedRealtime();
        channel = channelName;
        uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        if (!channels.containsKey(channelName)) {
            channels.put(channelName, new ArrayList<RtcEngine>());
        }
        final List<RtcEngine> others = new ArrayList<>(channels.get(channelName));
        channels.get(channelName).add(this);
        final int joinedUid = uid;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                for (IRtcEngineEventHandler handler : handlers) {
                    handler.onJoinChannelSuccess(channelName, joinedUid, elapsed());
                }
                // Broadcasters are seen by everyone in the channel, the audience by no one
                for (RtcEngine other : others) {
                    if (other.role == Constants.CLIENT_ROLE_BROADCASTER) {
                        for (IRtcEngineEventHandler handler : handlers) {
                            handler.onUserJoined(other.uid, elapsed());
                        }
                    }
                    if (role == Constants.CLIENT_ROLE_BROADCASTER) {
                        for (IRtcEngineEventHandler handler : other.handlers) {
                            handler.onUserJoined(joinedUid, other.elapsed());
                        }
                    }
                }
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) return 0;
        channels.get(channel).remove(this);
        final List<RtcEngine> others = new ArrayList<>(channels.get(channel));
        if (others.isEmpty()) {
            channels.remove(channel);
        }
        channel = null;
        final int leftUid = uid;
        final boolean broadcaster = role == Constants.CLIENT_ROLE_BROADCASTER;
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinStart) / 1000);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                for (IRtcEngineEventHandler handler : handlers) {
                    handler.onLeaveChannel(stats);
                }
                if (!broadcaster) return;
                // Reason 0: the user quit
                for (RtcEngine other : others) {
                    for (IRtcEngineEventHandler handler : other.handlers) {
                        handler.onUserOffline(leftUid, 0);
                    }
                }
            }
        });
        return 0;
    }

    /** Milliseconds since this engine's joinChannel. */
    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinStart);
    }
}
