// Stand-in for the Unity Ads SDK (an ad service). No placement is ready before initialize has
// run, and every one is after it. initialize reports "ready" on the main looper for each
// placement that isReady was asked about before it; show prints one line naming the network and
// the placement, then reports its start and a completed finish.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { }

    private static final Set<String> asked = new LinkedHashSet<>();
    private static IUnityAdsListener listener;
    private static boolean initialized;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener gameListener, boolean testMode) {
        listener = gameListener;
        initialized = true;
        for (final String placement : asked) {
            post(() -> gameListener.onUnityAdsReady(placement));
        }
        asked.clear();
    }

    public static boolean isReady(String placementId) {
        if (!initialized) {
            asked.add(placementId);
        }
        return initialized;
    }

    public static void show(Activity activity, final String placementId) {
        System.out.println("unity ad shown: " + placementId);
        final IUnityAdsListener gameListener = listener;
        post(() -> {
            gameListener.onUnityAdsStart(placementId);
            gameListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }

    private static void post(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }
}
