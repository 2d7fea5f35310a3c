/*
 * Sets VictoriousApp's package-private activityInjector field from a provider, calling get() once
 * per injectMembers call.
 */
package com.daltaro.application;

import android.app.Activity;

import dagger.android.DispatchingAndroidInjector;

public final class VictoriousAppMembersInjector implements dagger.MembersInjector<VictoriousApp>
{
    private final javax.inject.Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;

    public VictoriousAppMembersInjector(javax.inject.Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider)
    {
        // Checked only when assertions are enabled; otherwise a null provider fails later inside
        // injectMembers.
        assert activityInjectorProvider != null;
        this.activityInjectorProvider = activityInjectorProvider;
    }

    public static dagger.MembersInjector<VictoriousApp> create(javax.inject.Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider)
    {
        return new VictoriousAppMembersInjector(activityInjectorProvider);
    }

    @Override
    public void injectMembers(VictoriousApp instance)
    {
        // A null target fails fast with a message instead of at the field write.
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.activityInjector = activityInjectorProvider.get();
    }
}
