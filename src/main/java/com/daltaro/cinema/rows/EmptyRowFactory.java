/*
 * Builds the transparent full-height row used for placeholder entries and sizes it by its position
 * in the list.
 */
package com.daltaro.cinema.rows;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.unicornisland.R;
import com.daltaro.cinema.CinemaView;
import com.daltaro.cinema.holders.CinemaFullHeightHolder;
import com.daltaro.cinema.holders.CinemaViewHolder;
import com.daltaro.model.festival.ViewedContent;

public class EmptyRowFactory {

    public static CinemaViewHolder createEmptyHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        final View emptyRow = inflater.inflate(R.layout.row_cinema_empty, viewGroup, false);
        emptyRow.setBackgroundColor(Color.TRANSPARENT);

        return new CinemaFullHeightHolder(emptyRow);
    }

    /**
     * The holder must be a CinemaFullHeightHolder; position 0 measures against the first item's
     * content and the last position against the last item's, so in a one-row list position 0 wins.
     */
    public static void bindBoundaryRow(CinemaView holder, int position, int count, ViewedContent first, ViewedContent last) {
        if (position == 0 && first != null) {
            ((CinemaFullHeightHolder) holder).measureContent(first.getContent());
        }
        else if (position == count - 1 && last != null) {
            ((CinemaFullHeightHolder) holder).measureContent(last.getContent());
        }
        else {
            // Any other position, or a missing edge item, passes the fixed values -1, 0, -1, 0 to
            // onSizeChanged instead.
            holder.onSizeChanged(-1, 0, -1, 0);
        }
    }

}
