/*
 * Supplies a CinemaActivityView by taking the activity from the provider and passing it through
 * the module's provideActivity; each get() call asks the provider again.
 */
package com.daltaro.cinema.di;

import dagger.internal.Preconditions;

import com.daltaro.cinema.CinemaActivity;
import com.daltaro.cinema.CinemaActivityView;

public final class CinemaActivityFactory implements dagger.internal.Factory {
  private final CinemaActivityModule module;

  private final javax.inject.Provider<CinemaActivity> activityProvider;

  public CinemaActivityFactory(CinemaActivityModule module, javax.inject.Provider<CinemaActivity> activityProvider) {
    // These asserts check for null only when the JVM runs with assertions enabled; otherwise a
    // null argument is stored and fails later in get().
    assert module != null;
    this.module = module;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
  }

  public CinemaActivityView get() {
    return Preconditions.checkNotNull(
        module.provideActivity(activityProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<CinemaActivityView> create(CinemaActivityModule module, javax.inject.Provider<CinemaActivity> activityProvider) {
    return new CinemaActivityFactory(module, activityProvider);
  }
}
