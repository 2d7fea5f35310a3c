/*
 * Declares the AndroidInjector for CinemaActivity together with an empty abstract base for its
 * builder.
 */
package com.daltaro.cinema.di;

import com.daltaro.cinema.CinemaActivity;

public interface CinemaComponent extends dagger.android.AndroidInjector<CinemaActivity>
{
    abstract class CinemaComponentBase extends dagger.android.AndroidInjector.Builder<CinemaActivity>
    {
    }
}
