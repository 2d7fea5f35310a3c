package com.daltaro.application;

import android.app.Activity;

import b.a.c_2;

/**
 * Sets VictoriousApp's activityInjector field from the given provider.
 */
public final class VictoriousAppMembersInjector implements b.a_2<VictoriousApp>
{
    private final javax.a.a_2<c_2<Activity>> activityInjectorProvider;

    public VictoriousAppMembersInjector(javax.a.a_2<c_2<Activity>> activityInjectorProvider)
    {
        assert activityInjectorProvider != null;
        this.activityInjectorProvider = activityInjectorProvider;
    }

    public static b.a_2<VictoriousApp> create(javax.a.a_2<c_2<Activity>> activityInjectorProvider)
    {
        return new VictoriousAppMembersInjector(activityInjectorProvider);
    }

    @Override
    public void a(VictoriousApp instance)
    {
        // Rejects a null target outright instead of failing inside the provider.
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Asks the provider for a value at each injection, so each call may get a different
        // injector.
        instance.activityInjector = activityInjectorProvider.b();
    }
}
