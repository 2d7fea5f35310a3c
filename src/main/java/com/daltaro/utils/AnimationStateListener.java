/*
 * Toggles a chat control's interactivity around an animation, choosing the moment by the reverse
 * flag: a reverse run acts at the start, a forward run at the end. The control is held weakly, so
 * once it has been collected the listener does nothing.
 */
package com.daltaro.utils;

import android.view.animation.Animation;

import com.daltaro.mvp.view.ForumChatControl;

import java.lang.ref.WeakReference;

/**
 * Animation listener that updates a chat control when an animation starts or ends.
 *
 */
public class AnimationStateListener implements Animation.AnimationListener
{
	private final WeakReference<ForumChatControl> viewRef;
	private boolean reverse;

	/**
	 * Constructor
	 *
	 * @param view the chat control to update
	 */
	public AnimationStateListener(ForumChatControl view)
	{
		viewRef = new WeakReference<>(view);
	}

	/**
	 * Mark this listener as being used as clean-up for a reverse animation set. When reversing
	 * an animation we clean up at the start.
	 *
	 * @param reverse the reverse flag
	 */
	public void setReverse(boolean reverse)
	{
		this.reverse = reverse;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		ForumChatControl view = viewRef.get();
		// Forward runs ignore the start, so only a reverse run re-enables interaction here.
		if (view != null && reverse)
		{
			view.setInteractive(true);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		ForumChatControl view = viewRef.get();
		if (view != null && !reverse)
		{
			view.setInteractive(false);
			// A chat that is not ready is reset, made visible and only then faded in, so the fade
			// always runs on a fresh view that is already shown.
			if (!view.isChatReady())
			{
				view.resetChat();
				view.setChatVisible(true);
				// Fade in chat.
				view.fadeChat(true);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

}
