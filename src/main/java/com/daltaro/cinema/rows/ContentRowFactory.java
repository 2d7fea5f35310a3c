/*
 * Creates and binds the cinema list's content rows: each holder inflates row_cinema and wraps it
 * in an image holder tied to the screen template and presenter, while binding is delegated to the
 * holder.
 */
package com.daltaro.cinema.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.unicornisland.R;
import com.daltaro.cinema.CinemaPresenter;
import com.daltaro.cinema.CinemaView;
import com.daltaro.cinema.holders.CinemaImageHolder;
import com.daltaro.cinema.holders.CinemaViewHolder;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.ViewedContent;

public class ContentRowFactory {

    public static CinemaViewHolder createContentHolder(LayoutInflater inflater, ViewGroup viewGroup, Screen.CinemaScreen screen, CinemaPresenter presenter) {
        // Inflated with attachToRoot false so the list, not this method, attaches the row.
        final View row = inflater.inflate(R.layout.row_cinema, viewGroup, false);
        return new CinemaImageHolder(row, screen, presenter);
    }

    public static void bindContent(CinemaView holder, ViewedContent content) {
        holder.bindContent(content);
    }
}
