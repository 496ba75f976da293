package com.selvidex.belgium.core.misc;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Started while the main screen is shown: it sends the "BROADCAST_NOTIFICATION" broadcast that
 * the app's screens listen for every 20 s, until cancelTimer. The timer is static, so any
 * instance can stop the one that runs.
 */
public class MyIntentService extends IntentService {

    private static Timer timer;

    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                context.sendBroadcast(new Intent("BROADCAST_NOTIFICATION").setPackage(context.getPackageName()));
            }
        }, 0, 20000);
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
