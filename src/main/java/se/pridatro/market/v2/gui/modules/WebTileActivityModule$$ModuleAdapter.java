/*
 * Registers WebTileActivityModule with Dagger 1. The adapter declares WebTileActivity as the
 * injection target, the two default modules as includes, and the override flag, creates the
 * module, and contributes a single binding for ActivityManager. The linker first calls attach to
 * find the WebTileActivityManager binding, and getDependencies to report it. After that, get hands
 * that manager to provideActivityManager.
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
 * A manager of modules and adapter provider for {@link WebTileActivityModule}.
 */
public final class WebTileActivityModule$$ModuleAdapter extends ModuleAdapter<WebTileActivityModule> {
  /**
   * The "members/" key stands for members-injection of WebTileActivity, as named in the module's
   * injects attribute.
   */
  private static final String[] INJECTS = { "members/se.pridatro.market.v2.gui.activitys.WebTileActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = { DefaultActivityModule.class, DefaultApplicationModule.class };

  public WebTileActivityModule$$ModuleAdapter() {
    // overrides true lets this ActivityManager binding replace one from the included modules;
    // complete true requires all dependencies to resolve from this module and its includes.
    super(WebTileActivityModule.class, INJECTS, STATIC_INJECTIONS, true /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }

  @Override public WebTileActivityModule newModule() {
    return new WebTileActivityModule();
  }

  @Override public void getBindings(BindingsGroup map, WebTileActivityModule module) {
    // The ActivityManager key carries no qualifier and matches the @Provides method's return type.
    map.contributeProvidesBinding("se.pridatro.market.v2.gui.managers.ActivityManager", new ProvideActivityManagerProvidesAdapter(module));
  }

  /**
   * Provides Dagger binding to {@link WebTileActivityModule#provideActivityManager(WebTileActivityModule.WebTileActivityManager)}.
   */
  public static final class ProvideActivityManagerProvidesAdapter extends ProvidesBinding<ActivityManager> implements Provider<ActivityManager> {
    private final WebTileActivityModule module;
    private Binding<WebTileActivityModule.WebTileActivityManager> activityManager;

    public ProvideActivityManagerProvidesAdapter(WebTileActivityModule module) {
      // The false marks the binding as unscoped; the module and method names identify where the
      // binding comes from.
      super("se.pridatro.market.v2.gui.managers.ActivityManager", false, "se.pridatro.market.v2.gui.modules.WebTileActivityModule", "provideActivityManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // Until attach runs, activityManager is null and get cannot succeed; the '$' form is the key
      // of the nested manager class.
      activityManager = (Binding<WebTileActivityModule.WebTileActivityManager>) linker.requestBinding("se.pridatro.market.v2.gui.modules.WebTileActivityModule$WebTileActivityManager", WebTileActivityModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Listing the dependency lets the linker resolve the WebTileActivityManager binding ahead of
      // this one.
      getBindings.add(activityManager);
    }

    @Override public ActivityManager get() {
      // Whatever instance the WebTileActivityManager binding returns is passed through unchanged.
      return module.provideActivityManager(activityManager.get());
    }
  }
}
