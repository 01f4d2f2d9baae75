/*
 * Gives Dagger's runtime the bindings of one activity's module. getBindings registers three
 * providers, for Activity, Context and Lifecycle, under their string keys. Each provider calls the
 * matching method on the module instance it was given. The adapter declares no injects or
 * includes, and it marks the module as overriding, incomplete and a library.
 */
package se.pridatro.market.v2.application;

import android.app.Activity;
import android.content.Context;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import se.pridatro.market.v2.gui.activitys.Lifecycle;

/**
 * A manager of modules and adapter provider for {@link DefaultActivityModule}.
 */
public final class DefaultActivityModule$$ModuleAdapter extends ModuleAdapter<DefaultActivityModule> {
  private static final String[] INJECTS = {  };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public DefaultActivityModule$$ModuleAdapter() {
    // No newModule(): the module holds its activity, so getModules passes an instance.
    super(DefaultActivityModule.class, INJECTS, STATIC_INJECTIONS, true /*overrides*/, INCLUDES, false /*complete*/, true /*library*/);
  }

  @Override public void getBindings(BindingsGroup map, DefaultActivityModule module) {
    // The keys are plain class names because none of these bindings has a qualifier.
    map.contributeProvidesBinding("android.app.Activity", new ProvideActivityProvidesAdapter(module));
    map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    map.contributeProvidesBinding("se.pridatro.market.v2.gui.activitys.Lifecycle", new ProvideLifecycleProvidesAdapter(module));
  }

  /**
   * Provides Dagger binding to {@link DefaultActivityModule#provideActivity()}.
   */
  public static final class ProvideActivityProvidesAdapter extends ProvidesBinding<Activity> implements Provider<Activity> {
    private final DefaultActivityModule module;

    public ProvideActivityProvidesAdapter(DefaultActivityModule module) {
      // false means not a singleton, so each request calls provideActivity, which returns the same
      // held activity anyway.
      super("android.app.Activity", false, "se.pridatro.market.v2.application.DefaultActivityModule", "provideActivity");
      this.module = module;
      // Marks a library binding, so graph validation does not report it when no injection site
      // uses it.
      setLibrary(true);
    }

    @Override public Activity get() {
      return module.provideActivity();
    }
  }

  /**
   * Provides Dagger binding to {@link DefaultActivityModule#provideContext()}.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final DefaultActivityModule module;

    public ProvideContextProvidesAdapter(DefaultActivityModule module) {
      super("android.content.Context", false, "se.pridatro.market.v2.application.DefaultActivityModule", "provideContext");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      // Returns the activity itself, not its application context.
      return module.provideContext();
    }
  }

  /**
   * Provides Dagger binding to {@link DefaultActivityModule#provideLifecycle()}.
   */
  public static final class ProvideLifecycleProvidesAdapter extends ProvidesBinding<Lifecycle> implements Provider<Lifecycle> {
    private final DefaultActivityModule module;

    public ProvideLifecycleProvidesAdapter(DefaultActivityModule module) {
      // Singleton: every injection in the graph shares the activity's Lifecycle.
      super("se.pridatro.market.v2.gui.activitys.Lifecycle", true, "se.pridatro.market.v2.application.DefaultActivityModule", "provideLifecycle");
      this.module = module;
      setLibrary(true);
    }

    @Override public Lifecycle get() {
      // With the singleton flag set, Dagger calls this once per graph and hands every later
      // request the same Lifecycle.
      return module.provideLifecycle();
    }
  }
}
