/*
 * Drives a ForumChatView for a presenter by swapping chat content, sliding the panel in or out,
 * and choosing fade animations. updateChat replaces the chat only when a non-null one is given,
 * then shows the panel if the view reports a loaded chat and hides it otherwise. Showing prepares
 * the view and plays the enter animation given to the constructor; hiding plays the exit
 * animation. Both directions go through one shared AnimationStateListener whose reverse flag is
 * set just before each start.
 */
package com.daltaro.forumchat.ui;

import com.creator.unicornisland.R;
import com.daltaro.mvp.view.ForumChatControl;
import com.daltaro.mvp.view.ForumChatView;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.utils.AnimationStateListener;

public class ForumChatPanel implements ForumChatControl
{
    private ForumChatView chatView;
    /**
     * One listener instance serves every startAnimation call, so its reverse flag always reflects
     * the most recent setChatVisible call.
     */
    private AnimationStateListener viewAnimator;

    private int enterAnimation;
    private int exitAnimation;

    public ForumChatPanel(ForumChatView view, int enterAnim, int exitAnim)
    {
        chatView = view;
        enterAnimation = enterAnim;
        exitAnimation = exitAnim;
        viewAnimator = new AnimationStateListener(this);
    }

    public void updateChat(ForumChat chat)
    {
        if (chat != null)
        {
            // The previous chat is cleared before the new one is set, so the panel never animates
            // in showing the previous contents.
            resetChat();
            chatView.setChat(chat);
        }

        // Visibility is re-checked even when chat is null, so updateChat(null) on a view with
        // nothing loaded hides the panel.
        if (chatView.isChatLoaded())
        {
            setChatVisible(true);
            fadeChat(true);
        }
        else
        {
            setChatVisible(false);
            fadeChat(false);
        }
    }

    /**
     * Same effect as the not-loaded branch of updateChat, but without consulting the view.
     */
    public void hideChat()
    {
        setChatVisible(false);
        fadeChat(false);
    }

    @Override
    public void setChatVisible(boolean visible)
    {
        int animationType = (visible) ? enterAnimation : exitAnimation;
        // Set before startAnimation so the listener knows the direction when callbacks arrive:
        // true for entering, false for exiting.
        viewAnimator.setReverse(visible);
        if (visible)
        {
            // Only the entering path prepares the view, and it does so before the animation
            // starts.
            chatView.prepareChat();
        }
        chatView.startAnimation(viewAnimator, animationType);
    }

    @Override
    public void fadeChat(boolean visible)
    {
        int animationId = (visible ? R.anim.qa_fade_in_alpha : R.anim.qa_fade_out_alpha);

        // The same id goes to both slots, so after fadeChat(true) the view fades in on enter and
        // on exit alike.
        chatView.setEnterAnimation(animationId);
        chatView.setExitAnimation(animationId);
    }

    @Override
    public void resetChat()
    {
        chatView.clearChat();
    }

    @Override
    public boolean isChatReady()
    {
        return chatView.isChatLoaded();
    }

    @Override
    public void setInteractive(boolean interactive)
    {
        if (interactive)
        {
            chatView.enableInput();
        }
        else
        {
            chatView.disableInput();
        }
    }

}
