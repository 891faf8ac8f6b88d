// Stand-in for the Unity Ads 1.x SDK entry point: no network; the fetch completes at once and
// show() plays one rewarded video to the end through the listener callbacks.
package com.unity3d.ads.android;

import android.app.Activity;
import android.util.Log;

public class UnityAds {
    private static final String TAG = "UnityAds";
    private static Activity activity;
    private static IUnityAdsListener listener;
    private static boolean fetched;

    public static void init(Activity a, String gameId, IUnityAdsListener l) {
        activity = a;
        listener = l;
        fetched = true;
        Log.d(TAG, "init " + gameId + " in " + a.getClass().getSimpleName() + ", fetch completed");
        l.onFetchCompleted();
    }

    public static void changeActivity(Activity a) {
        activity = a;
        Log.d(TAG, "changeActivity " + a.getClass().getSimpleName());
    }

    public static boolean canShow() {
        return fetched;
    }

    public static boolean canShowAds() {
        return fetched;
    }

    public static boolean show() {
        if (!fetched) return false;
        Log.d(TAG, "show rewardedVideo in " + activity.getClass().getSimpleName());
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted("rewardedVideo", false);
        listener.onHide();
        return true;
    }
}
