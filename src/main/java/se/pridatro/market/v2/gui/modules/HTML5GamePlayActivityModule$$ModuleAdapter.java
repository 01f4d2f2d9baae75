/*
 * Connects HTML5GamePlayActivityModule to Dagger's object graph without reflection. It declares
 * the activity the module injects and the modules it includes, and that its bindings override
 * theirs. It builds the module and contributes one binding for the ActivityManager key. The linker
 * calls attach to resolve the HTML5GamePlayActivityManager binding, graph checks read that binding
 * from getDependencies, and get takes an instance from it and passes it through
 * provideActivityManager.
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
 * A manager of modules and adapter provider for {@link HTML5GamePlayActivityModule}.
 */
public final class HTML5GamePlayActivityModule$$ModuleAdapter extends ModuleAdapter<HTML5GamePlayActivityModule> {
  /**
   * The "members/" prefix marks a members-injection key, so the graph can inject
   * HTML5GamePlayActivity's fields.
   */
  private static final String[] INJECTS = { "members/se.pridatro.market.v2.gui.activitys.HTML5GamePlayActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = { DefaultActivityModule.class, DefaultApplicationModule.class };

  public HTML5GamePlayActivityModule$$ModuleAdapter() {
    // overrides lets this module's ActivityManager binding replace one from the included modules;
    // complete and library control whether missing and unused bindings are reported.
    super(HTML5GamePlayActivityModule.class, INJECTS, STATIC_INJECTIONS, true /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }

  @Override public HTML5GamePlayActivityModule newModule() {
    return new HTML5GamePlayActivityModule();
  }

  @Override public void getBindings(BindingsGroup map, HTML5GamePlayActivityModule module) {
    // The key is the plain type name with no qualifier, so an unqualified ActivityManager request
    // in this graph resolves here.
    map.contributeProvidesBinding("se.pridatro.market.v2.gui.managers.ActivityManager", new ProvideActivityManagerProvidesAdapter(module));
  }

  /**
   * Provides Dagger binding to {@link HTML5GamePlayActivityModule#provideActivityManager(HTML5GamePlayActivityModule.HTML5GamePlayActivityManager)}.
   */
  public static final class ProvideActivityManagerProvidesAdapter extends ProvidesBinding<ActivityManager> implements Provider<ActivityManager> {
    private final HTML5GamePlayActivityModule module;
    /**
     * Null until attach runs, so get must not be called before linking.
     */
    private Binding<HTML5GamePlayActivityModule.HTML5GamePlayActivityManager> activityManager;

    public ProvideActivityManagerProvidesAdapter(HTML5GamePlayActivityModule module) {
      // false marks the binding unscoped, so nothing is cached here and each get calls
      // provideActivityManager again.
      super("se.pridatro.market.v2.gui.managers.ActivityManager", false, "se.pridatro.market.v2.gui.modules.HTML5GamePlayActivityModule", "provideActivityManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      activityManager = (Binding<HTML5GamePlayActivityModule.HTML5GamePlayActivityManager>) linker.requestBinding("se.pridatro.market.v2.gui.modules.HTML5GamePlayActivityModule$HTML5GamePlayActivityManager", HTML5GamePlayActivityModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(activityManager);
    }

    @Override public ActivityManager get() {
      return module.provideActivityManager(activityManager.get());
    }
  }
}
