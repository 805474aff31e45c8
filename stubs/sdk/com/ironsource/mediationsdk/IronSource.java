// Stand-in for the ironSource mediation SDK (com.ironsource.sdk:mediationsdk, ironSource repository, not served):
// no ad network is reachable, so every load answers that no rewarded video is available.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO }

    private static RewardedVideoListener listener;

    /**
     * The app key and ad units are ignored here; the ironSource SDK initializes those ad units
     * with the key.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        loadRewardedVideo();
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setUserId(String userId) {
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void showRewardedVideo() {
        RewardedVideoListener current = listener;
        if (current != null) current.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
    }

    public static void removeRewardedVideoListener() {
        listener = null;
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void loadRewardedVideo() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener current = listener;
                if (current != null) current.onRewardedVideoAvailabilityChanged(false);
            }
        });
    }
}
