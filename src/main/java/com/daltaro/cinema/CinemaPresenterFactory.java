package com.daltaro.cinema;

/**
 * Builds a presenter with a view from the provider each time b() is called; no instance is cached.
 */
public final class CinemaPresenterFactory implements b.b.c_2 {

    private final javax.a.a_2<CinemaView2> viewProvider;

    public CinemaPresenterFactory(javax.a.a_2<CinemaView2> viewProvider) {
        // This check only runs when assertions are enabled.
        assert viewProvider != null;
        this.viewProvider = viewProvider;
    }

    @Override
    public Object b() {
        return createPresenter();
    }

    public CinemaPresenter createPresenter() {
        return new CinemaPresenter(viewProvider.b());
    }

    public static b.b.c_2<CinemaPresenter> create(javax.a.a_2<CinemaView2> viewProvider) {
        return new CinemaPresenterFactory(viewProvider);
    }
}
