/*
 * Wraps a row view and, when a ForumProfileStyle is given, paints the row's background from that
 * style once, at construction.
 */
package com.daltaro.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltaro.screen.style.ForumProfileStyle;

@SuppressWarnings({"checkstyle:visibilitymodifier", "checkstyle:abbreviationaswordinname"})
public class ProgressBarViewHolder extends RecyclerView.ViewHolder {

    private ForumProfileStyle profileActivityUIConfig;

    private View view;

    public ProgressBarViewHolder(View itemView, ForumProfileStyle UIConfig) {
        super(itemView);
        this.view = itemView;
        this.profileActivityUIConfig = UIConfig;
        setBackground();
    }

    private void setBackground() {
        // A null style leaves the layout's own background; when a style is given, its
        // getBackground() must not be null.
        if (profileActivityUIConfig != null) {
            profileActivityUIConfig.getBackground().stylizeViewBackground(view);
        }
    }
}
