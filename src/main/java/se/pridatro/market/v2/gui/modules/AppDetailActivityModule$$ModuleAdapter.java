/*
 * Dagger 1 module adapter through which the object graph uses AppDetailActivityModule. The
 * constructor declares that the module injects members of AppDetailActivity, includes the default
 * activity and application modules, overrides their bindings and is complete. getBindings adds a
 * single binding, for ActivityManager. Its provider requests the AppDetailActivityManager binding
 * from the linker in attach. get then returns the module's provideActivityManager applied to that
 * instance.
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
 * A manager of modules and adapter provider for {@link AppDetailActivityModule}.
 */
public final class AppDetailActivityModule$$ModuleAdapter extends ModuleAdapter<AppDetailActivityModule> {
  /**
   * Keys in Dagger 1 string form; "members/" before a class name means the fields of
   * AppDetailActivity are injected.
   */
  private static final String[] INJECTS = { "members/se.pridatro.market.v2.gui.activitys.AppDetailActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = { DefaultActivityModule.class, DefaultApplicationModule.class };

  public AppDetailActivityModule$$ModuleAdapter() {
    // overrides true lets this module's bindings replace the same keys from the included modules
    // instead of clashing with them. complete true requires every dependency to be found in the
    // graph.
    super(AppDetailActivityModule.class, INJECTS, STATIC_INJECTIONS, true /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }

  @Override public AppDetailActivityModule newModule() {
    return new AppDetailActivityModule();
  }

  @Override public void getBindings(BindingsGroup map, AppDetailActivityModule module) {
    // Bound under the ActivityManager key, so anything in this graph that asks for ActivityManager
    // gets the detail screen's manager.
    map.contributeProvidesBinding("se.pridatro.market.v2.gui.managers.ActivityManager", new ProvideActivityManagerProvidesAdapter(module));
  }

  /**
   * Provides Dagger binding to {@link AppDetailActivityModule#provideActivityManager(AppDetailActivityModule.AppDetailActivityManager)}.
   */
  public static final class ProvideActivityManagerProvidesAdapter extends ProvidesBinding<ActivityManager> implements Provider<ActivityManager> {
    private final AppDetailActivityModule module;
    private Binding<AppDetailActivityModule.AppDetailActivityManager> activityManager;

    public ProvideActivityManagerProvidesAdapter(AppDetailActivityModule module) {
      // The second argument, false, marks this binding as not a singleton. The module and method
      // names identify it in Dagger's messages.
      super("se.pridatro.market.v2.gui.managers.ActivityManager", false, "se.pridatro.market.v2.gui.modules.AppDetailActivityModule", "provideActivityManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // The nested class key uses $, as in the binary class name. attach must run before get, or
      // activityManager is still null.
      activityManager = (Binding<AppDetailActivityModule.AppDetailActivityManager>) linker.requestBinding("se.pridatro.market.v2.gui.modules.AppDetailActivityModule$AppDetailActivityManager", AppDetailActivityModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Listing the dependency lets the graph check and link it before get is called.
      getBindings.add(activityManager);
    }

    @Override public ActivityManager get() {
      return module.provideActivityManager(activityManager.get());
    }
  }
}
