package com.daltaro.cinema.di;

import com.daltaro.cinema.CinemaActivity;
import com.daltaro.cinema.CinemaView2;

public class CinemaActivityModule
{
    /**
     * Exposes the activity as its CinemaView2; no new object is created.
     */
    CinemaView2 provideActivity(CinemaActivity activity)
    {
        return activity;
    }
}
