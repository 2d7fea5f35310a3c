package com.daltaro.cinema.di;

import com.daltaro.cinema.CinemaActivity;
import com.daltaro.cinema.CinemaActivityView;

public class CinemaActivityModule
{
    /**
     * Exposes the activity as its CinemaActivityView; no new object is created.
     */
    CinemaActivityView provideActivity(CinemaActivity activity)
    {
        return activity;
    }
}
