/*
 * Connects ParentalControlBlockedActivityModule to Dagger's object graph. Dagger gets an adapter
 * that names the injected activity and the included modules, creates the module instance, and adds
 * a single provides binding for ActivityManager. That binding is linked in two steps: attach
 * resolves the ParentalControlBlockedActivityManager dependency, and only after that can get call
 * the module's provideActivityManager with it.
 */
package se.pridatro.market.v2.gui.modules.parentalcontrol;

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
 * A manager of modules and adapter provider for {@link ParentalControlBlockedActivityModule}.
 */
public final class ParentalControlBlockedActivityModule$$ModuleAdapter extends ModuleAdapter<ParentalControlBlockedActivityModule> {
  /**
   * The members/ key lets the graph inject the fields of ParentalControlBlockedActivity.
   */
  private static final String[] INJECTS = { "members/se.pridatro.market.v2.gui.activitys.parentalcontrol.ParentalControlBlockedActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  /**
   * These modules are pulled into the graph together with this one, so their bindings can satisfy
   * this module's dependencies.
   */
  private static final Class<?>[] INCLUDES = { DefaultActivityModule.class, DefaultApplicationModule.class };

  public ParentalControlBlockedActivityModule$$ModuleAdapter() {
    // Because overrides is true, the ActivityManager bound here wins over a binding of the same
    // key from non-overriding modules. Because complete is true, unresolved dependencies fail
    // validation.
    super(ParentalControlBlockedActivityModule.class, INJECTS, STATIC_INJECTIONS, true /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }

  @Override public ParentalControlBlockedActivityModule newModule() {
    return new ParentalControlBlockedActivityModule();
  }

  @Override public void getBindings(BindingsGroup map, ParentalControlBlockedActivityModule module) {
    // The key string has to match the key of ActivityManager exactly, or the binding is never
    // found.
    map.contributeProvidesBinding("se.pridatro.market.v2.gui.managers.ActivityManager", new ProvideActivityManagerProvidesAdapter(module));
  }

  /**
   * Provides Dagger binding to {@link ParentalControlBlockedActivityModule#provideActivityManager(ParentalControlBlockedActivityModule.ParentalControlBlockedActivityManager)}.
   */
  public static final class ProvideActivityManagerProvidesAdapter extends ProvidesBinding<ActivityManager> implements Provider<ActivityManager> {
    private final ParentalControlBlockedActivityModule module;
    private Binding<ParentalControlBlockedActivityModule.ParentalControlBlockedActivityManager> activityManager;

    public ProvideActivityManagerProvidesAdapter(ParentalControlBlockedActivityModule module) {
      super("se.pridatro.market.v2.gui.managers.ActivityManager", false, "se.pridatro.market.v2.gui.modules.parentalcontrol.ParentalControlBlockedActivityModule", "provideActivityManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // The nested manager class is named by its binary name with $. getClass().getClassLoader()
      // is the loader the linker uses to find it.
      activityManager = (Binding<ParentalControlBlockedActivityModule.ParentalControlBlockedActivityManager>) linker.requestBinding("se.pridatro.market.v2.gui.modules.parentalcontrol.ParentalControlBlockedActivityModule$ParentalControlBlockedActivityManager", ParentalControlBlockedActivityModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Listing the dependency lets the graph verify that the manager can be constructed.
      getBindings.add(activityManager);
    }

    @Override public ActivityManager get() {
      // The activityManager binding must already be attached here, otherwise this line throws.
      return module.provideActivityManager(activityManager.get());
    }
  }
}
