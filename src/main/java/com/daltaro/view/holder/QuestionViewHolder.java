/*
 * Controls the container view of a question card. The constructor finds the name and question
 * views and applies the live event's style once. setQuestion fills in the text, show plays the
 * open animation, and hide plays the close animation. HideAtEndListener then sets the container to
 * GONE when that animation ends. init resets the card to hidden and empty, so call it before first
 * use.
 */
package com.daltaro.view.holder;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.model.festival.screens.VipLiveEvent;

/**
 * A fan's question shown over the VIP stage or above the composer while the creator answers it:
 * who asks and what, styled by the VIP live event screen, sliding in and out with the given
 * animations.
 */
public class QuestionViewHolder {

    private final View container;
    private final int openAnimation;
    private final int closeAnimation;
    private final TextView userView;
    private final TextView questionView;
    /**
     * This text is appended after a non-empty user name; it stays null when no live event was
     * given.
     */
    private final String userSaysText;

    public QuestionViewHolder(VipLiveEvent vipLiveEvent, View container, int openAnimation, int closeAnimation) {
        this.container = container;
        this.openAnimation = openAnimation;
        this.closeAnimation = closeAnimation;
        userView = (TextView) container.findViewById(R.id.question_user_name);
        questionView = (TextView) container.findViewById(R.id.question_message);
        // Without a live event in the template the layout's own style stays.
        if (vipLiveEvent != null) {
            userSaysText = vipLiveEvent.getTextUserSays();
            container.setBackgroundColor(vipLiveEvent.getQuestionBackgroundColor());
            UiHelper.applyFontAndColor(userView, vipLiveEvent.getFontUser(), vipLiveEvent.getColorUserSays());
            UiHelper.applyFontAndColor(questionView, vipLiveEvent.getFontQuestion(), vipLiveEvent.getColorQuestion());
        } else {
            userSaysText = null;
        }
    }

    /**
     * Starts hidden and empty.
     */
    public void init() {
        // A running animation is cleared before the view is hidden, so it cannot keep playing on
        // the now-hidden container.
        container.clearAnimation();
        container.setVisibility(View.GONE);
        setQuestion("", "");
    }

    public void show() {
        // Ends a running close animation first, so its end does not hide the view again.
        container.clearAnimation();
        container.setVisibility(View.VISIBLE);
        container.startAnimation(AnimationUtils.loadAnimation(container.getContext(), openAnimation));
    }

    /**
     * @param user     the asking user's name
     * @param question the question's text
     */
    public void setQuestion(String user, String question) {
        String name = AppUtils.toStringOrEmpty(user);
        // For example, user "fan1" with the text "asks:" shows "fan1 asks:". An empty name is
        // shown without the suffix, and so is a name when no such text exists.
        if (!AppUtils.isEmpty(name) && !AppUtils.isEmpty(userSaysText)) {
            name = name + " " + userSaysText;
        }
        userView.setText(name);
        questionView.setText(AppUtils.toStringOrEmpty(question));
    }

    public void showQuestion(String user, String question) {
        setQuestion(user, question);
        show();
    }

    /**
     * Slides the question out; it is gone once the animation ends.
     */
    public void hide() {
        // A hidden container is left alone, so hide() on it plays no close animation.
        if (container.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(container.getContext(), closeAnimation);
        // The view stays visible while the close animation plays; the listener hides it at the
        // end.
        animation.setAnimationListener(new HideAtEndListener(container));
        container.startAnimation(animation);
    }

    /**
     * Hides the view when its closing animation ends (or is cleared).
     */
    static class HideAtEndListener implements Animation.AnimationListener {
        /**
         * The listener holds the view itself, not the holder, so it only changes the view's
         * visibility.
         */
        private final View view;

        HideAtEndListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
