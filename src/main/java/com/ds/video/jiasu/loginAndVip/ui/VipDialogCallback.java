/*
 * Outcomes reported by VipDialog to whoever opened it.
 */
package com.ds.video.jiasu.loginAndVip.ui;

public interface VipDialogCallback {
    /**
     * Called instead of showing the dialog when the user is already a member.
     */
    void onAlreadyVip();

    /**
     * Called after the ad tap, or on close while the ad is offered.
     */
    void onDismissed();
}
