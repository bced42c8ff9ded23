// Stand-in for the ironSource ad SDK (served by no registry): only what IronSourceUtil calls.
// It shows no ad: no rewarded video is ready unless a test makes one ready; a ready one
// opens, rewards and closes at once when shown.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public static boolean paused;
    private static boolean videoReady;
    private static RewardedVideoListener listener;

    public static void init(Activity activity, String appKey) {
        videoReady = false;
    }

    /** For a test only: a rewarded video becomes ready. */
    public static void setVideoReadyForTest() {
        videoReady = true;
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static boolean isRewardedVideoAvailable() {
        return videoReady;
    }

    /**
     * Always false here, whereas the SDK answers true once the placement's cap is reached.
     */
    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        return false;
    }

    public static void showRewardedVideo(String placementName) {
        if (!videoReady) {
            listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
            return;
        }
        videoReady = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdRewarded(new Placement());
        listener.onRewardedVideoAdClosed();
    }
}
