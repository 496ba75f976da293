/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc), live video that cannot be had here: no picture or
 * sound flows. See RtcEngine for the API.
 */
package io.agora.rtc;

/**
 * The channel profile and the client roles.
 */
public class Constants {
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
}
