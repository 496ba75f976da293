/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc), live video that cannot be had here: no picture or
 * sound flows. See RtcEngine for the API.
 */
package io.agora.rtc;

/**
 * Told about the engine's channel; override what is needed. RtcEngine calls these on the main
 * thread.
 */
public abstract class IRtcEngineEventHandler {

    /** Statistics of the time spent in a channel. */
    public static class RtcStats {
        /** Seconds in the channel. */
        public int totalDuration;
    }

    /** This user has joined the channel as uid, elapsed ms after joinChannel. */
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /** This user has left the channel. */
    public void onLeaveChannel(RtcStats stats) {
    }

    /** A broadcaster is in the channel: it was there when this user joined, or joined since. */
    public void onUserJoined(int uid, int elapsed) {
    }

    /** A broadcaster has left the channel; reason 0: it quit. */
    public void onUserOffline(int uid, int reason) {
    }
}
