package com.plugin.alive;

import android.content.Context;
import android.util.Log;

/** Plain stand-in for the keep-alive plugin's AliveManager: it only records the calls. */
public class AliveManager {
    private static AliveManager instance;
    private boolean started;
    private long lastActiveTime;

    private AliveManager() {
    }

    public static synchronized AliveManager getInstance(Context context) {
        if (instance == null) instance = new AliveManager();
        return instance;
    }

    public void startKeepAlive() {
        started = true;
        Log.d("AliveManager", "startKeepAlive");
    }

    public void reportActiveTime() {
        lastActiveTime = System.currentTimeMillis();
        Log.d("AliveManager", "reportActiveTime " + lastActiveTime);
    }
}
