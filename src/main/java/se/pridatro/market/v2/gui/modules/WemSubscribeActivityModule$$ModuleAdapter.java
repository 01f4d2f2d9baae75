/*
 * Registers WemSubscribeActivityModule with Dagger's object graph. The adapter states which
 * activity the module injects and which modules it includes, creates the module, and contributes
 * one binding that answers requests for ActivityManager. The linker must call attach on that
 * binding before get runs, because attach fills in the WemSubscribeManager binding that get hands
 * to provideActivityManager.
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
 * A manager of modules and adapter provider for {@link WemSubscribeActivityModule}.
 */
public final class WemSubscribeActivityModule$$ModuleAdapter extends ModuleAdapter<WemSubscribeActivityModule> {
  /**
   * The members/ prefix makes this a members-injection key, so the graph can inject the fields of
   * WemSubscribeActivity.
   */
  private static final String[] INJECTS = { "members/se.pridatro.market.v2.gui.activitys.purchase.WemSubscribeActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = { DefaultActivityModule.class, DefaultApplicationModule.class };

  public WemSubscribeActivityModule$$ModuleAdapter() {
    // With overrides true, this module's ActivityManager binding takes precedence over one for the
    // same key from non-overriding modules. With complete true, the graph must be able to resolve
    // every dependency.
    super(WemSubscribeActivityModule.class, INJECTS, STATIC_INJECTIONS, true /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }

  @Override public WemSubscribeActivityModule newModule() {
    return new WemSubscribeActivityModule();
  }

  @Override public void getBindings(BindingsGroup map, WemSubscribeActivityModule module) {
    // The key string must match the key Dagger derives for ActivityManager, or requests for that
    // type will not find this binding.
    map.contributeProvidesBinding("se.pridatro.market.v2.gui.managers.ActivityManager", new ProvideActivityManagerProvidesAdapter(module));
  }

  /**
   * Provides Dagger binding to {@link WemSubscribeActivityModule#provideActivityManager(WemSubscribeActivityModule.WemSubscribeManager)}.
   */
  public static final class ProvideActivityManagerProvidesAdapter extends ProvidesBinding<ActivityManager> implements Provider<ActivityManager> {
    private final WemSubscribeActivityModule module;
    private Binding<WemSubscribeActivityModule.WemSubscribeManager> activityManager;

    public ProvideActivityManagerProvidesAdapter(WemSubscribeActivityModule module) {
      super("se.pridatro.market.v2.gui.managers.ActivityManager", false, "se.pridatro.market.v2.gui.modules.WemSubscribeActivityModule", "provideActivityManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // Looks up WemSubscribeManager by its binary name, with $ for the nested class. The module
      // class is named as the requester in any resulting error.
      activityManager = (Binding<WemSubscribeActivityModule.WemSubscribeManager>) linker.requestBinding("se.pridatro.market.v2.gui.modules.WemSubscribeActivityModule$WemSubscribeManager", WemSubscribeActivityModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the binding lets graph validation check that a WemSubscribeManager can be built.
      getBindings.add(activityManager);
    }

    @Override public ActivityManager get() {
      // Throws if attach has not run, since the binding is still null. Whether each call yields a
      // new manager depends on the scope of the requested binding.
      return module.provideActivityManager(activityManager.get());
    }
  }
}
