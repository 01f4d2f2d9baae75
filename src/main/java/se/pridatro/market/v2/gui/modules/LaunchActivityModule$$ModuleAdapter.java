/*
 * Links LaunchActivityModule into Dagger's object graph. The adapter names LaunchActivity as what
 * the module injects, includes the default modules and marks its own bindings as overriding
 * theirs. It contributes a provider for the ActivityManager key. Linking runs attach to look up
 * the LaunchActivityManager binding, graph checks read it from getDependencies, and each get takes
 * an instance from it and returns it through provideActivityManager.
 */
package se.pridatro.market.v2.gui.modules;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import se.pridatro.market.v2.application.DefaultActivityModule;
import se.pridatro.market.v2.application.DefaultApplicationModule;
import se.pridatro.market.v2.gui.managers.ActivityManager;

/**
 * A manager of modules and adapter provider for {@link LaunchActivityModule}.
 */
public final class LaunchActivityModule$$ModuleAdapter extends ModuleAdapter<LaunchActivityModule> {
  private static final String[] INJECTS = { "members/se.pridatro.market.v2.gui.activitys.LaunchActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  /**
   * Bindings from these modules join the graph, and this module's overrides take precedence over
   * them.
   */
  private static final Class<?>[] INCLUDES = { DefaultActivityModule.class, DefaultApplicationModule.class };

  public LaunchActivityModule$$ModuleAdapter() {
    super(LaunchActivityModule.class, INJECTS, STATIC_INJECTIONS, true /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }

  @Override public LaunchActivityModule newModule() {
    return new LaunchActivityModule();
  }

  @Override public void getBindings(BindingsGroup map, LaunchActivityModule module) {
    // A single contribution: ActivityManager is the only key this module provides.
    map.contributeProvidesBinding("se.pridatro.market.v2.gui.managers.ActivityManager", new ProvideActivityManagerProvidesAdapter(module));
  }

  /**
   * Provides Dagger binding to {@link LaunchActivityModule#provideActivityManager(LaunchActivityModule.LaunchActivityManager)}.
   */
  public static final class ProvideActivityManagerProvidesAdapter extends ProvidesBinding<ActivityManager> implements Provider<ActivityManager> {
    private final LaunchActivityModule module;
    private Binding<LaunchActivityModule.LaunchActivityManager> activityManager;

    public ProvideActivityManagerProvidesAdapter(LaunchActivityModule module) {
      // Unscoped (false), so no instance is cached here; the module and method names serve error
      // messages.
      super("se.pridatro.market.v2.gui.managers.ActivityManager", false, "se.pridatro.market.v2.gui.modules.LaunchActivityModule", "provideActivityManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // The module class is passed as the requester so a missing binding can be traced to this
      // module.
      activityManager = (Binding<LaunchActivityModule.LaunchActivityManager>) linker.requestBinding("se.pridatro.market.v2.gui.modules.LaunchActivityModule$LaunchActivityManager", LaunchActivityModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(activityManager);
    }

    @Override public ActivityManager get() {
      // Valid only after attach has set the binding.
      return module.provideActivityManager(activityManager.get());
    }
  }
}
