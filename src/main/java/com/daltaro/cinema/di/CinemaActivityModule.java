package com.daltaro.cinema.di;

import com.daltaro.cinema.CinemaActivity;
import com.daltaro.cinema.CinemaView;

public class CinemaActivityModule
{
    /**
     * Exposes the activity as its CinemaView; no new object is created.
     */
    CinemaView provideActivity(CinemaActivity activity)
    {
        return activity;
    }
}
