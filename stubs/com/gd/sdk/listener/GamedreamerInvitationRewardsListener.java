// Stand-in for the publisher SDK (com.gd.sdk, served by no registry): only what the app calls.
package com.gd.sdk.listener;

public interface GamedreamerInvitationRewardsListener {
    void onRewardResult(boolean success);
}
