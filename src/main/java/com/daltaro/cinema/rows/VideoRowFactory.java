/*
 * Static helpers for video rows. createVideoHolder inflates row_cinema without attaching it to the
 * parent and wraps it in a CinemaVideoHolder with the screen theme and presenter. bindVideo then
 * hands content to that holder.
 */
package com.daltaro.cinema.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.unicornisland.R;
import com.daltaro.cinema.CinemaPresenter;
import com.daltaro.cinema.holders.CinemaVideoHolder;
import com.daltaro.cinema.holders.CinemaViewHolder;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.ViewedContent;

/**
 * Builds content rows backed by CinemaVideoHolder rather than the image holder.
 */
public class VideoRowFactory {

    public static CinemaViewHolder createVideoHolder(LayoutInflater inflater, ViewGroup viewGroup, Screen.CinemaScreen screen, CinemaPresenter presenter) {
        // Inflates row_cinema, the same layout ContentRowFactory uses.
        final View row = inflater.inflate(R.layout.row_cinema, viewGroup, false);
        // Returned as the CinemaViewHolder base type, so a caller that later uses bindVideo must
        // keep or cast to the concrete holder.
        return new CinemaVideoHolder(row, screen, presenter);
    }

    /**
     * Takes the concrete CinemaVideoHolder, so other holder types are not accepted.
     */
    public static void bindVideo(CinemaVideoHolder holder, ViewedContent content) {
        holder.bindContent(content);
    }
}
