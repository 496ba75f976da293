/*
 * Stand-in for the MoPub SDK (com.mopub), an ad service that cannot be had here.
 * A rewarded video loads at once and, when shown, plays nothing and reports itself watched, so the
 * app's own reward code runs. The reward is the setting "mopub.reward" (system property, default 10);
 * with the setting "mopub.playback" at "error", a shown video reports that it could not play.
 */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads and shows rewarded videos by ad unit id. Callbacks arrive on the main thread.
 */
public class MoPubRewardedVideos {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<>();
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded.add(adUnitId);
                if (listener != null) listener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        if (!loaded.remove(adUnitId)) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if ("error".equals(System.getProperty("mopub.playback"))) {
                    listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.NO_FILL);
                    return;
                }
                listener.onRewardedVideoStarted(adUnitId);
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId),
                        new MoPubReward(Integer.getInteger("mopub.reward", 10)));
                listener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
