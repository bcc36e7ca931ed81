// Stand-in for Unity Ads' rewarded video, the gate that unlocks items: no video network is
// reachable here, so a video is never ready unless a test calls setReady itself.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    private static boolean initialized;
    private static boolean ready;

    public static void initialize(Activity activity, String gameId, Object listener) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady() {
        return ready;
    }

    /** For tests only: nothing in the app makes a video ready. */
    public static void setReady(boolean isReady) {
        ready = isReady;
    }

    public static void show(Activity activity) {
    }
}
