package com.daltaro.application.injection;

import android.app.Activity;

import b.a.d_2;

import com.daltaro.application.VictoriousApp;
import com.daltaro.application.VictoriousAppMembersInjector;
import com.daltaro.cinema.CinemaActivity;
import com.daltaro.cinema.CinemaActivityMembersInjector;
import com.daltaro.cinema.CinemaPresenter;
import com.daltaro.cinema.CinemaPresenterFactory;
import com.daltaro.cinema.CinemaView2;
import com.daltaro.cinema.di.CinemaActivityFactory;
import com.daltaro.cinema.di.CinemaActivityModule;
import com.daltaro.cinema.di.CinemaComponent;

import java.util.Map;

/**
 * Builds the injection graph. CinemaActivity is the only activity registered, so only it can get a
 * subcomponent here.
 */
public final class AppComponentImpl implements VictoriousAppInjector
{
    private javax.a.a_2<CinemaComponent.CinemaComponentBase> cinemaBuilderProvider;

    private javax.a.a_2<b.a.b_2.b_3<? extends Activity>> activityBuilderProvider;

    private javax.a.a_2<Map<Class<? extends Activity>, javax.a.a_2<b.a.b_2.b_3<? extends Activity>>>> activityBuilderMapProvider;

    private javax.a.a_2<b.a.c_2<Activity>> activityInjectorProvider;

    private b.a_2<VictoriousApp> membersInjector;



    private AppComponentImpl(Builder builder)
    {
        assert builder != null;
        initialize(builder);
    }

    public static VictoriousAppInjector create()
    {
        return new Builder().build();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        this.cinemaBuilderProvider = new b.b.c_2() {
            @Override
            public Object b() {
                return createBuilder();
            }

            public CinemaComponent.CinemaComponentBase createBuilder() {
                return new CinemaActivityComponentBuilderImpl();
            }
        };
        // This unchecked cast lets the Cinema builder provider be stored in the map under the
        // general activity builder type.
        this.activityBuilderProvider = (javax.a.a_2) cinemaBuilderProvider;
        // The map is sized for one entry and holds CinemaActivity's builder provider.
        this.activityBuilderMapProvider =
                b.b.e.a(1)
                        .a(CinemaActivity.class, activityBuilderProvider)
                        .a();
        this.activityInjectorProvider =
                d_2.a(activityBuilderMapProvider);
        this.membersInjector =
                VictoriousAppMembersInjector.create(activityInjectorProvider);
    }

    @Override
    public void inject(VictoriousApp application) {
        membersInjector.a(application);
    }

    private final class CinemaActivityComponentBuilderImpl extends CinemaComponent.CinemaComponentBase {
        private CinemaActivityModule cinemaActivityModule;
        private CinemaActivity activity;

        @Override
        public b.a.b_2 b() {
            return createComponent();
        }

        public CinemaComponent createComponent() {
            // The module is optional and a default is made when none is set, but the activity is
            // required.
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
        public void a(CinemaActivity activity) {
            // The activity must be set before b() is called, or createComponent throws
            // IllegalStateException.
            this.activity = b.b.f.a(activity);
        }
    }

    public static final class Builder {
        private Builder() {
        }

        public VictoriousAppInjector build() {
            return new AppComponentImpl(this);
        }
    }

    private final class CinemaActivitySubcomponentImpl implements CinemaComponent {
        private javax.a.a_2<CinemaActivity> activityProvider;

        private javax.a.a_2<CinemaView2> presenterProvider;

        private javax.a.a_2<CinemaPresenter> presenterFactoryProvider;

        private b.a_2<CinemaActivity> activityMembersInjector;

        @SuppressWarnings("rawtypes")
        private CinemaActivitySubcomponentImpl(CinemaActivityComponentBuilderImpl builder) {
            assert builder != null;
            initialize(builder);
        }

        @SuppressWarnings("rawtypes")
        private void initialize(final CinemaActivityComponentBuilderImpl builder) {
            this.activityProvider = b.b.d_2.a(builder.activity);
            // Wrapped by b.b.b_2.a, as the presenter factory below is also.
            this.presenterProvider =
                    b.b.b_2.a(
                            CinemaActivityFactory.create(
                                    builder.cinemaActivityModule, activityProvider));
            this.presenterFactoryProvider =
                    b.b.b_2.a(
                            CinemaPresenterFactory.create(presenterProvider));
            this.activityMembersInjector =
                    CinemaActivityMembersInjector.create(presenterFactoryProvider);
        }

        @Override
        public void a(CinemaActivity activity) {
            activityMembersInjector.a(activity);
        }
    }

}
