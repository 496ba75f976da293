/*
 * Probes internet reachability as a scheduled job and keeps the result in the static isConnected
 * flag, which ChatFragment reads before it sends requests. onStartJob starts a timer that fires at
 * once and then every 2000 ms. Each tick starts a new thread that runs checkConnection, and the
 * first probe to finish records the result, cancels the timer and finishes the job. onStopJob sets
 * stopRequested so that threads which have not yet probed return early, and it reports whether a
 * probe was still pending.
 */
package com.selvidex.belgium.core.broadcasters;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkStateChangeReceiver extends JobService {

    public static final String TAG = "NetworkStateScheduler";
    /**
     * Starts as true, so readers go ahead with requests until the first probe reports.
     */
    public static boolean isConnected = true;
    boolean running = false;
    boolean stopRequested = false;
    Timer timer;

    @Override
    public boolean onStartJob(final JobParameters parameters) {

        Log.d(TAG, "onStartJob");

        running = true;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runCheckInBackground(parameters);
            }
        },0,2000);

        // Returning true tells the scheduler that the work continues on other threads until
        // jobFinished is called.
        return running;
    }

    private void runCheckInBackground(final JobParameters parameters) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                checkConnection(parameters);
            }
        });

        thread.start();
    }

    private void checkConnection(JobParameters parameters) {

        // A thread started just before the job was stopped returns here without touching the
        // network.
        if (stopRequested) {
            return;
        }

        //Checking The internet is connected or not
        try {
            HttpURLConnection urlc = (HttpURLConnection) (new URL("https://google.com").openConnection());
            urlc.setConnectTimeout(1500);
            urlc.connect();

            // Only a 200 reply counts as connected. Any other code, such as 301 or 503, and any
            // IOException, including the 1500 ms connect timeout, mark the device offline.
            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                isConnected = true;
            } else {
                isConnected = false;
            }

        } catch (IOException e) {
            isConnected = false;
        }

        Log.d(TAG,"isConnected - " + isConnected);

        running = false;
        // The job ends with its first probe: the ticks stop, and passing true asks the scheduler
        // to run the job again.
        timer.cancel();
        jobFinished(parameters, true);
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {
        Log.d(TAG, "onStopJob");
        stopRequested = true;
        timer.cancel();
        // This is true only when the job is stopped before a probe has completed, so only then is
        // a rerun requested.
        boolean needsReschedule = running;
        jobFinished(parameters, needsReschedule);
        return needsReschedule;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        return START_STICKY;
    }
}
