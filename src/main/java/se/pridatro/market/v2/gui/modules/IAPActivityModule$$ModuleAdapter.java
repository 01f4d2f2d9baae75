/*
 * Registers IAPActivityModule with Dagger's object graph. It lists IAPActivity as the injection
 * target, includes the default activity and application modules with overriding on, creates the
 * module and adds one provider binding. The binding serves the ActivityManager key: attach
 * resolves the IAPActivityManager binding and getDependencies reports it. get then passes the
 * instance it obtains to the module's provideActivityManager.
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
 * A manager of modules and adapter provider for {@link IAPActivityModule}.
 */
public final class IAPActivityModule$$ModuleAdapter extends ModuleAdapter<IAPActivityModule> {
  private static final String[] INJECTS = { "members/se.pridatro.market.v2.gui.activitys.IAPActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = { DefaultActivityModule.class, DefaultApplicationModule.class };

  public IAPActivityModule$$ModuleAdapter() {
    // With overrides true, this module's binding wins over the same key from the included modules.
    super(IAPActivityModule.class, INJECTS, STATIC_INJECTIONS, true /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }

  @Override public IAPActivityModule newModule() {
    return new IAPActivityModule();
  }

  @Override public void getBindings(BindingsGroup map, IAPActivityModule module) {
    map.contributeProvidesBinding("se.pridatro.market.v2.gui.managers.ActivityManager", new ProvideActivityManagerProvidesAdapter(module));
  }

  /**
   * Provides Dagger binding to {@link IAPActivityModule#provideActivityManager(IAPActivityModule.IAPActivityManager)}.
   */
  public static final class ProvideActivityManagerProvidesAdapter extends ProvidesBinding<ActivityManager> implements Provider<ActivityManager> {
    private final IAPActivityModule module;
    /**
     * Filled by attach; calling get before that would throw NullPointerException.
     */
    private Binding<IAPActivityModule.IAPActivityManager> activityManager;

    public ProvideActivityManagerProvidesAdapter(IAPActivityModule module) {
      super("se.pridatro.market.v2.gui.managers.ActivityManager", false, "se.pridatro.market.v2.gui.modules.IAPActivityModule", "provideActivityManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // The "$" in the key is the binary name of the nested manager class.
      activityManager = (Binding<IAPActivityModule.IAPActivityManager>) linker.requestBinding("se.pridatro.market.v2.gui.modules.IAPActivityModule$IAPActivityManager", IAPActivityModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // A provision dependency only; nothing is members-injected here.
      getBindings.add(activityManager);
    }

    @Override public ActivityManager get() {
      return module.provideActivityManager(activityManager.get());
    }
  }
}
