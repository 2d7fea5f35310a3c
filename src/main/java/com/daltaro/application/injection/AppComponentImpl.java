/*
 * Wires VictoriousApp's activity injector by hand. initialize chains providers: a factory yielding
 * a fresh Cinema builder per call, a one-entry map from CinemaActivity.class to it, a
 * DispatchingAndroidInjector factory over that map, and a members injector that stores the result
 * in the app. When a CinemaActivity is injected, its builder is seeded with the activity and built
 * into a subcomponent that creates the presenter objects and injects them into the activity.
 * create() is the only way to get an instance.
 */
package com.daltaro.application.injection;

import android.app.Activity;

import dagger.android.DispatchingAndroidInjector_Factory;

import com.daltaro.application.VictoriousApp;
import com.daltaro.application.VictoriousAppMembersInjector;
import com.daltaro.cinema.CinemaActivity;
import com.daltaro.cinema.CinemaActivityMembersInjector;
import com.daltaro.cinema.CinemaPresenter;
import com.daltaro.cinema.CinemaPresenterFactory;
import com.daltaro.cinema.CinemaActivityView;
import com.daltaro.cinema.di.CinemaActivityFactory;
import com.daltaro.cinema.di.CinemaActivityModule;
import com.daltaro.cinema.di.CinemaComponent;

import java.util.Map;

public final class AppComponentImpl implements VictoriousAppInjector
{
    private javax.inject.Provider<CinemaComponent.CinemaComponentBase> cinemaBuilderProvider;

    private javax.inject.Provider<dagger.android.AndroidInjector.Factory<? extends Activity>> activityBuilderProvider;

    private javax.inject.Provider<Map<Class<? extends Activity>, javax.inject.Provider<dagger.android.AndroidInjector.Factory<? extends Activity>>>> activityBuilderMapProvider;

    private javax.inject.Provider<dagger.android.DispatchingAndroidInjector<Activity>> activityInjectorProvider;

    private dagger.MembersInjector<VictoriousApp> membersInjector;



    private AppComponentImpl(Builder builder)
    {
        // The assert is checked only when assertions are enabled.
        assert builder != null;
        initialize(builder);
    }

    public static VictoriousAppInjector create()
    {
        return new Builder().build();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // Each get() returns a new builder, so per-activity builder state is never shared.
        this.cinemaBuilderProvider = new dagger.internal.Factory() {
            @Override
            public Object get() {
                return createBuilder();
            }

            public CinemaComponent.CinemaComponentBase createBuilder() {
                return new CinemaActivityComponentBuilderImpl();
            }
        };
        // The same provider, cast raw to the factory type the map expects.
        this.activityBuilderProvider = (javax.inject.Provider) cinemaBuilderProvider;
        // Sized for one entry; CinemaActivity is the only activity class with a factory.
        this.activityBuilderMapProvider =
                dagger.internal.MapProviderFactory.<Class<? extends Activity>, dagger.android.AndroidInjector.Factory<? extends Activity>>builder(1)
                        .put(CinemaActivity.class, activityBuilderProvider)
                        .build();
        this.activityInjectorProvider =
                DispatchingAndroidInjector_Factory.create(activityBuilderMapProvider);
        // Built last because it needs the dispatching injector provider created above.
        this.membersInjector =
                VictoriousAppMembersInjector.create(activityInjectorProvider);
    }

    @Override
    public void inject(VictoriousApp application) {
        // Sets the app's activityInjector; called at the end of VictoriousApp.onCreate.
        membersInjector.injectMembers(application);
    }

    private final class CinemaActivityComponentBuilderImpl extends CinemaComponent.CinemaComponentBase {
        private CinemaActivityModule cinemaActivityModule;
        private CinemaActivity activity;

        @Override
        public dagger.android.AndroidInjector build() {
            return createComponent();
        }

        /**
         * The module defaults to a new instance when unset; the activity has no default.
         */
        public CinemaComponent createComponent() {
            if (cinemaActivityModule == null) {
                this.cinemaActivityModule = new CinemaActivityModule();
            }
            if (activity == null) {
                throw new IllegalStateException(
                        CinemaActivity.class.getCanonicalName() + " must be set");
            }
            return new CinemaActivitySubcomponentImpl(this);
        }

        @Override
        public void seedInstance(CinemaActivity activity) {
            // The activity must be set before build() is called, or createComponent throws
            // IllegalStateException.
            this.activity = dagger.internal.Preconditions.checkNotNull(activity);
        }
    }

    /**
     * Private constructor: instances come only from AppComponentImpl.create().
     */
    public static final class Builder {
        private Builder() {
        }

        public VictoriousAppInjector build() {
            return new AppComponentImpl(this);
        }
    }

    /**
     * Per-activity graph built from one seeded builder; its providers live as long as this
     * subcomponent.
     */
    private final class CinemaActivitySubcomponentImpl implements CinemaComponent {
        private javax.inject.Provider<CinemaActivity> activityProvider;

        private javax.inject.Provider<CinemaActivityView> presenterProvider;

        private javax.inject.Provider<CinemaPresenter> presenterFactoryProvider;

        private dagger.MembersInjector<CinemaActivity> activityMembersInjector;

        @SuppressWarnings("rawtypes")
        private CinemaActivitySubcomponentImpl(CinemaActivityComponentBuilderImpl builder) {
            assert builder != null;
            initialize(builder);
        }

        @SuppressWarnings("rawtypes")
        private void initialize(final CinemaActivityComponentBuilderImpl builder) {
            // The seeded activity is exposed as a provider that always returns that same instance.
            this.activityProvider = dagger.internal.InstanceFactory.create(builder.activity);
            // Wrapped by DoubleCheck.provider, as the presenter factory below is also.
            this.presenterProvider =
                    dagger.internal.DoubleCheck.provider(
                            CinemaActivityFactory.create(
                                    builder.cinemaActivityModule, activityProvider));
            // Because both providers are memoized, repeated get() calls within one subcomponent
            // return the same CinemaActivityView and the same CinemaPresenter.
            this.presenterFactoryProvider =
                    dagger.internal.DoubleCheck.provider(
                            CinemaPresenterFactory.create(presenterProvider));
            // Activity fields are filled from the memoized CinemaPresenter provider.
            this.activityMembersInjector =
                    CinemaActivityMembersInjector.create(presenterFactoryProvider);
        }

        @Override
        public void inject(CinemaActivity activity) {
            activityMembersInjector.injectMembers(activity);
        }
    }

}
