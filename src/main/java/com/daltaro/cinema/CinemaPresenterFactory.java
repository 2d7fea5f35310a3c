package com.daltaro.cinema;

/**
 * Builds a presenter with a view from the provider each time get() is called; no instance is cached.
 */
public final class CinemaPresenterFactory implements dagger.internal.Factory {

    private final javax.inject.Provider<CinemaActivityView> viewProvider;

    public CinemaPresenterFactory(javax.inject.Provider<CinemaActivityView> viewProvider) {
        // This check only runs when assertions are enabled.
        assert viewProvider != null;
        this.viewProvider = viewProvider;
    }

    @Override
    public Object get() {
        return createPresenter();
    }

    public CinemaPresenter createPresenter() {
        return new CinemaPresenter(viewProvider.get());
    }

    public static dagger.internal.Factory<CinemaPresenter> create(javax.inject.Provider<CinemaActivityView> viewProvider) {
        return new CinemaPresenterFactory(viewProvider);
    }
}
