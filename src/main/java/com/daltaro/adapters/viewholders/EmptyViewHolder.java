/*
 * Holds a blank list row whose height can be set when it is bound instead of coming from the
 * layout.
 */
package com.daltaro.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

@SuppressWarnings("PMD")
public class EmptyViewHolder extends RecyclerView.ViewHolder {
    private View view;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        view = itemView;
    }

    public void setHeight(int height) {
        // Zero leaves the layout height as it is; any other value is written into the existing
        // params and the view redrawn.
        if (height != 0) {
            view.getLayoutParams().height = height;
            view.invalidate();
        }
    }
}
