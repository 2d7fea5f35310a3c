/*
 * The YouTube counterpart of VideoRowFactory. createYoutubeHolder inflates row_cinema and wraps it
 * in a CinemaYoutubeViewHolder with the screen theme and presenter. bindYoutube forwards content
 * to that holder.
 */
package com.daltaro.cinema.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.unicornisland.R;
import com.daltaro.cinema.CinemaPresenter;
import com.daltaro.cinema.holders.CinemaViewHolder;
import com.daltaro.cinema.holders.CinemaYoutubeViewHolder;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.ViewedContent;

/**
 * Builds rows backed by CinemaYoutubeViewHolder on the row_cinema layout.
 */
public class YoutubeRowFactory {

    public static CinemaViewHolder createYoutubeHolder(LayoutInflater inflater, ViewGroup viewGroup, Screen.CinemaScreen screen, CinemaPresenter presenter) {
        // attachToRoot is false: the parent is used only to create layout params, and adding the
        // row to the parent is left to the caller.
        final View row = inflater.inflate(R.layout.row_cinema, viewGroup, false);
        return new CinemaYoutubeViewHolder(row, screen, presenter);
    }

    /**
     * Requires a CinemaYoutubeViewHolder; content binds as for any other row.
     */
    public static void bindYoutube(CinemaYoutubeViewHolder holder, ViewedContent content) {
        holder.bindContent(content);
    }

}
