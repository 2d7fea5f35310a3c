/*
 * Defines the actions a VIP chat screen exposes for toggling the chat, error toast and close
 * controls, implemented by VipFragment.
 */
package com.daltaro.room.vipchat;

import android.view.animation.Animation;

import com.daltaro.model.ComponentAwareHandler;

public interface VipView extends ComponentAwareHandler {
    void startAnimation(boolean show, Animation.AnimationListener mAnimationListener);

    void setToolBar();

    void setErrorToastVisibility(boolean visible);

    void hideChat();

    void showChat();

    void showCloseVipDialog();

    void setCloseVipButton();

    void closeVipScreen();
}
