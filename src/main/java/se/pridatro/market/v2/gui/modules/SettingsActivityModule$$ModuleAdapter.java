/*
 * Registers SettingsActivityModule with Dagger 1. The adapter passes the framework the module's
 * injection target, its included modules and its flags, creates the module, and contributes one
 * binding that answers requests for ActivityManager. That binding must be linked before use.
 * attach looks up the SettingsActivityManager binding, getDependencies reports it, and get passes
 * the instance it supplies to provideActivityManager. So wherever SettingsActivity is injected
 * with an ActivityManager, it receives the settings manager.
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
 * A manager of modules and adapter provider for {@link SettingsActivityModule}.
 */
public final class SettingsActivityModule$$ModuleAdapter extends ModuleAdapter<SettingsActivityModule> {
  /**
   * The "members/" prefix keys members-injection of SettingsActivity, matching the module's
   * injects attribute.
   */
  private static final String[] INJECTS = { "members/se.pridatro.market.v2.gui.activitys.SettingsActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = { DefaultActivityModule.class, DefaultApplicationModule.class };

  public SettingsActivityModule$$ModuleAdapter() {
    // overrides true lets this module's ActivityManager binding replace one with the same key from
    // DefaultActivityModule or DefaultApplicationModule; complete true asks that every dependency
    // resolve within this module and its includes.
    super(SettingsActivityModule.class, INJECTS, STATIC_INJECTIONS, true /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }

  @Override public SettingsActivityModule newModule() {
    return new SettingsActivityModule();
  }

  @Override public void getBindings(BindingsGroup map, SettingsActivityModule module) {
    // The key is ActivityManager's fully qualified name with no qualifier, the same key the
    // @Provides method's return type gives.
    map.contributeProvidesBinding("se.pridatro.market.v2.gui.managers.ActivityManager", new ProvideActivityManagerProvidesAdapter(module));
  }

  /**
   * Provides Dagger binding to {@link SettingsActivityModule#provideActivityManager(SettingsActivityModule.SettingsActivityManager)}.
   */
  public static final class ProvideActivityManagerProvidesAdapter extends ProvidesBinding<ActivityManager> implements Provider<ActivityManager> {
    private final SettingsActivityModule module;
    private Binding<SettingsActivityModule.SettingsActivityManager> activityManager;

    public ProvideActivityManagerProvidesAdapter(SettingsActivityModule module) {
      // The false marks this binding as unscoped, so it keeps no instance of its own; the module
      // class and method names identify the source in linker messages.
      super("se.pridatro.market.v2.gui.managers.ActivityManager", false, "se.pridatro.market.v2.gui.modules.SettingsActivityModule", "provideActivityManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // Nested classes are keyed with '$'. attach must run before get, since activityManager stays
      // null until the linker fills it here.
      activityManager = (Binding<SettingsActivityModule.SettingsActivityManager>) linker.requestBinding("se.pridatro.market.v2.gui.modules.SettingsActivityModule$SettingsActivityManager", SettingsActivityModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the SettingsActivityManager binding lets the linker check and link it before
      // this one is used.
      getBindings.add(activityManager);
    }

    @Override public ActivityManager get() {
      // The provider method returns its argument unchanged, so the result is whatever instance the
      // SettingsActivityManager binding yields.
      return module.provideActivityManager(activityManager.get());
    }
  }
}
