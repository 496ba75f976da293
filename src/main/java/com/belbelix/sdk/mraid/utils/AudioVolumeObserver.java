package com.belbelix.sdk.mraid.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;

/**
 * This class observes the volume of the device's audio.
 */
public class AudioVolumeObserver {
    private final Context context;
    private StreamVolumeObserver observer;

    /**
     * Creates an instance of the {@link AudioVolumeObserver}.
     *
     * @param context The {@link Context} of the caller.
     */
    public AudioVolumeObserver(@NonNull final Context context) {
        this.context = context;
    }

    /**
     * Start observing the audio volume. Any changes on the device's audio volume will trigger the
     * {@link OnAudioVolumeChangedListener#onAudioVolumeChanged(float)}.
     *
     * @param listener A {@link OnAudioVolumeChangedListener} to be notified for the audio
     *                 volume changes.
     */
    public void start(@NonNull final OnAudioVolumeChangedListener listener) {
        // Unregisters any earlier observer first, so repeated start calls never leave two
        // observers registered.
        stop();

        // The no-argument Handler binds to the calling thread's Looper. start must therefore run
        // on a thread that has one, and onChange is delivered on that thread.
        final Handler handler = new Handler();
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            observer = new StreamVolumeObserver(handler, audioManager, AudioManager.STREAM_MUSIC, listener);

            // Any change under system settings, including descendants, triggers onChange, which
            // then keeps only real changes to the music volume.
            context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
        } else {
            // -1 signals that no AudioManager was available. No observer is registered, so stop
            // does nothing afterwards.
            listener.onAudioVolumeChanged(-1);
        }
    }

    /**
     * Stop observing the audio volume.
     */
    public void stop() {
        if (observer == null) {
            return;
        }

        context.getContentResolver().unregisterContentObserver(observer);
        observer = null;
    }

    private static class StreamVolumeObserver extends ContentObserver {
        private final AudioManager audioManager;
        private final int streamType;
        private final OnAudioVolumeChangedListener listener;
        private int lastVolume;
        private int maxVolume;

        public StreamVolumeObserver(@NonNull final Handler handler,
                                    @NonNull final AudioManager audioManager,
                                    final int streamType, @NonNull final OnAudioVolumeChangedListener listener) {
            super(handler);
            this.audioManager = audioManager;
            this.streamType = streamType;
            this.listener = listener;
            // Baseline taken at registration, so the first callback fires only on a real change
            // and not at start.
            this.lastVolume = audioManager.getStreamVolume(this.streamType);
            this.maxVolume = audioManager.getStreamMaxVolume(this.streamType);
        }

        @Override
        public void onChange(boolean selfChange) {
            final int currentVolume = audioManager.getStreamVolume(streamType);
            // Settings changes that leave this stream's volume unchanged are not reported.
            if (currentVolume != lastVolume) {
                lastVolume = currentVolume;

                // Example: volume 7 of max 15 gives about 46.7. Max is read once; with max 0 a
                // positive volume gives Infinity, which the cap turns into 100.
                float volumePercentage = (float) currentVolume / maxVolume * 100;
                if (volumePercentage > 100) {
                    volumePercentage = 100f;
                }

                listener.onAudioVolumeChanged(volumePercentage);
            }
        }
    }

    /**
     * Callback interface to be notified for the audio volume changes.
     */
    public interface OnAudioVolumeChangedListener {
        /**
         * Callback when the audio volume has changed. Trigger on any audio stream volume setting.
         *
         * @param newVolume The new volume of the {@link AudioManager#STREAM_MUSIC} audio where
         *                  100 means the max volume and 0 means silent.
         */
        void onAudioVolumeChanged(float newVolume);
    }
}
