/*
 * Holds one hashtag row: bind restyles the text from the composer screen, shows the tag with a
 * leading "#", and forwards taps to the selection listener.
 */
package com.daltaro.composer.hashtag;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.UiHelper;
import com.daltaro.model.Hashtag;
import com.daltaro.model.Screen;

public class HashtagViewHolder extends RecyclerView.ViewHolder
{
    private Hashtag hashtag;
    private Screen.ComposerScreen composerScreen;
    private LinearLayout container;
    private TextView tagText;

    public HashtagViewHolder(final View view, final Screen.ComposerScreen composerScreen)
    {
        super(view);
        this.composerScreen = composerScreen;
        container = (LinearLayout) view.findViewById(R.id.composer_hashtag_recycler_item_ll);
        tagText = (TextView) view.findViewById(R.id.composer_hashtag_tv);
    }

    public void bind(final Hashtag newHashtag, final HashtagAdapter.HashtagSelectListener listener)
    {
        // Style is reapplied on every bind; when no composer screen was given, the layout's own
        // style stays.
        applySuggestedStyle();

        hashtag = newHashtag;

        tagText.setText("#" + hashtag.getTag());
        // The click handler reads the hashtag field at tap time, so it reports whatever tag this
        // holder last bound; with a null listener taps do nothing.
        tagText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onHashtagSelected(hashtag);
                }
            }
        });
    }

    private void applySuggestedStyle()
    {
        if (composerScreen != null)
        {
            UiHelper.applyStyle(tagText, composerScreen.getFontSuggestedHashtagText(), composerScreen.getColorSuggestedHashtagText());
        }
    }
}
