package se.pridatro.market.v2.application;

import android.content.Context;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manager of modules and adapter provider for {@link DefaultApplicationModule}.
 */
public final class DefaultApplicationModule$$ModuleAdapter extends ModuleAdapter<DefaultApplicationModule> {
  /**
   * "members/" plus the fully qualified class name, in the order of the module's injects list.
   */
  private static final String[] INJECTS = {  };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public DefaultApplicationModule$$ModuleAdapter() {
    // No newModule(): the module holds the application context, so getModules passes an instance.
    super(DefaultApplicationModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, true /*library*/);
  }

  @Override public void getBindings(BindingsGroup map, DefaultApplicationModule module) {
    map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
  }

  /**
   * Provides Dagger binding to {@link DefaultApplicationModule#provideContext()}.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final DefaultApplicationModule module;

    public ProvideContextProvidesAdapter(DefaultApplicationModule module) {
      super("android.content.Context", false, "se.pridatro.market.v2.application.DefaultApplicationModule", "provideContext");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      return module.provideContext();
    }
  }
}
