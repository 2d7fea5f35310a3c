/*
 * Built once through create with a CinemaPresenter provider. Each injectMembers call asks that
 * provider for a presenter, so whether activities share one instance depends on the provider, not
 * on this class.
 */
package com.daltaro.cinema;

/**
 * Sets CinemaActivity's presenter field from the given provider.
 */
public final class CinemaActivityMembersInjector implements dagger.MembersInjector<CinemaActivity>
{
    private final javax.inject.Provider<CinemaPresenter> presenterProvider;

    public CinemaActivityMembersInjector(javax.inject.Provider<CinemaPresenter> presenterProvider)
    {
        // The assert runs only when assertions are enabled; otherwise a null provider is accepted
        // here and fails later, inside injectMembers.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static dagger.MembersInjector<CinemaActivity> create(javax.inject.Provider<CinemaPresenter> presenterProvider)
    {
        return new CinemaActivityMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(CinemaActivity instance)
    {
        // A null activity is rejected before the provider is asked, so no presenter is created for
        // it.
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
