/*
 * Bridges the ironSource rewarded-video SDK to one listener at a time. initIronSourceSDK registers
 * a single SDK listener, and every event it gets passes through deliver, as do the early failures
 * of showAVideoAd. deliver reads the static adListener, so showAVideoAd sets it before anything
 * can be delivered. A later call replaces it, so events still arriving for an earlier video reach
 * the newer listener.
 */
package org.egret.hdw;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.function.Consumer;

/**
 * Rewarded videos over the ironSource ad SDK: starts the SDK and hands its rewarded-video events
 * to the listener of the video being shown, on the UI thread of the listener's activity.
 */
public class IronSourceUtil {
	// the app's key in the ironSource dashboard
	private static final String APP_KEY = "hdw-ironsource-app-key";
	/**
	 * Listener of the most recent showAVideoAd call. It is null until the first call and is never
	 * cleared, so deliver drops events only before that first call.
	 */
	private static IronSourceShowAVideoAdListener adListener;

	public static void initIronSourceSDK(Activity activity) {
		IronSource.setRewardedVideoListener(new RewardedVideoListener() {
			@Override
			public void onRewardedVideoAdOpened() {
				deliver(IronSourceShowAVideoAdListener::onVideoOpened);
			}

			@Override
			public void onRewardedVideoAdClosed() {
				deliver(IronSourceShowAVideoAdListener::onVideoClosed);
			}

			@Override
			public void onRewardedVideoAdRewarded(Placement placement) {
				deliver(IronSourceShowAVideoAdListener::onReward);
			}

			@Override
			public void onRewardedVideoAdShowFailed(IronSourceError error) {
				deliver(listener -> listener.onFail(error.getErrorMessage()));
			}
		});
		IronSource.init(activity, APP_KEY);
	}

	public static void onPause(Activity activity) {
		IronSource.onPause(activity);
	}

	public static void onResume(Activity activity) {
		IronSource.onResume(activity);
	}

	public static boolean isRewardedVideoAvailable() {
		return IronSource.isRewardedVideoAvailable();
	}

	public static void showAVideoAd(Activity activity, String placement, IronSourceShowAVideoAdListener listener) {
		adListener = listener;
		// The checks run in order: no video ready gives onFail, a capped placement gives onCapped,
		// and only otherwise is the SDK asked to show. The first two answers also go through
		// deliver, never straight to the listener.
		if (!IronSource.isRewardedVideoAvailable()) {
			deliver(current -> current.onFail("no rewarded video is ready"));
		} else if (IronSource.isRewardedVideoPlacementCapped(placement)) {
			deliver(current -> current.onCapped(placement + " is capped"));
		} else {
			IronSource.showRewardedVideo(placement);
		}
	}

	private static void deliver(Consumer<IronSourceShowAVideoAdListener> event) {
		// Copied to a local so the posted task uses the listener that was current when the event
		// came, even if adListener is replaced before the task runs.
		IronSourceShowAVideoAdListener listener = adListener;
		if (listener != null) {
			listener.getActivity().runOnUiThread(() -> event.accept(listener));
		}
	}
}
