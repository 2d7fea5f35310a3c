/*
 * Builds the loading row: inflates row_cinema_loading without attaching it to the parent, clears
 * its background to transparent and wraps it in a full-height holder.
 */
package com.daltaro.cinema.rows;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.unicornisland.R;
import com.daltaro.cinema.holders.CinemaFullHeightHolder;
import com.daltaro.cinema.holders.CinemaViewHolder;

public class LoadingRowFactory {

    public static CinemaViewHolder createLoadingHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        final View loadingRow = inflater.inflate(R.layout.row_cinema_loading, viewGroup, false);
        loadingRow.setBackgroundColor(Color.TRANSPARENT);

        return new CinemaFullHeightHolder(loadingRow);
    }

}
