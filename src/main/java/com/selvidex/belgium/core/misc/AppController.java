package com.selvidex.belgium.core.misc;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * The application: holds the one Volley queue every request goes through, and the live-video
 * engine that the live room uses.
 */
public class AppController extends Application {

    private static AppController instance;
    private RequestQueue requestQueue;
    private RtcEngine rtcEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FacebookSdk.sdkInitialize(this);
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // The queue is made on first use
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(req);
    }

    /**
     * Starts the live-video engine once; later calls keep the running one. The live room adds its
     * own event handler to it.
     */
    public synchronized void initWorkerThread() {
        if (rtcEngine == null) {
            try {
                rtcEngine = RtcEngine.create(getApplicationContext(), AppData.AGORA_APP_ID, new IRtcEngineEventHandler() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public synchronized void deInitWorkerThread() {
        if (rtcEngine != null) {
            RtcEngine.destroy();
            rtcEngine = null;
        }
    }
}
