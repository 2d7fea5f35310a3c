/*
 * Low-level chat widget contract that ForumChatPanel calls to load content, gate input and run
 * animations.
 */
package com.daltaro.mvp.view;

import android.view.animation.Animation;

import com.daltaro.model.festival.ForumChat;

public interface ForumChatView
{
   void setChat(final ForumChat forumChat);
   void clearChat();
   void prepareChat();
   boolean isChatLoaded();
   void enableInput();
   void disableInput();
   void setEnterAnimation(final int animationId);
   void setExitAnimation(final int animationId);
   /**
    * The Android listener receives the start, repeat and end callbacks for the animation resource
    * given by id.
    */
   void startAnimation(final Animation.AnimationListener listener, int animationId);
}
