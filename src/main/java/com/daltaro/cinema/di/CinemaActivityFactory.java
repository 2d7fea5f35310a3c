package com.daltaro.cinema.di;

import b.b.f;

import com.daltaro.cinema.CinemaActivity;
import com.daltaro.cinema.CinemaView;

public final class CinemaActivityFactory implements b.b.c_2 {
  private final CinemaActivityModule module;

  private final javax.a.a_2<CinemaActivity> activityProvider;

  /**
   * Both arguments must be non-null; this is only checked when assertions are enabled.
   */
  public CinemaActivityFactory(CinemaActivityModule module, javax.a.a_2<CinemaActivity> activityProvider) {
    assert module != null;
    this.module = module;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
  }

  @Override
  public Object b() {
    return get();
  }

  public CinemaView get() {
    // Rejects a null result from provideActivity with the given message, so callers never receive
    // null.
    return f.a(
        module.provideActivity(activityProvider.b()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b.b.c_2<CinemaView> create(CinemaActivityModule module, javax.a.a_2<CinemaActivity> activityProvider) {
    return new CinemaActivityFactory(module, activityProvider);
  }
}
