package com.daltaro.cinema.di;

import com.daltaro.cinema.CinemaActivity;

public interface CinemaComponent extends b.a.b_2<CinemaActivity>
{
    /**
     * Base class used to build a CinemaComponent; it declares nothing of its own.
     */
    abstract class CinemaComponentBase extends b.a.b_2.a_2<CinemaActivity>
    {
    }
}
