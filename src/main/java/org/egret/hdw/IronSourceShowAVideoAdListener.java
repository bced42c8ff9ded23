/*
 * Callback contract for one rewarded video: IronSourceUtil.deliver asks getActivity afresh for
 * every event and runs the matching method on that activity's UI thread.
 */
package org.egret.hdw;

import android.app.Activity;

/**
 * What happens to one rewarded video that IronSourceUtil shows; called on the UI thread of getActivity().
 */
public interface IronSourceShowAVideoAdListener {
	void onVideoOpened();

	void onVideoClosed();

	void onReward();

	void onFail(String message);

	void onCapped(String message);

	Activity getActivity();
}
