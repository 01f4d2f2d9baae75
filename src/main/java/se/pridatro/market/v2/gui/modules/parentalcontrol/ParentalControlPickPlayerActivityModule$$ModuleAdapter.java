/*
 * Exposes ParentalControlPickPlayerActivityModule to Dagger's object graph. The adapter gives the
 * injection target and the included modules, instantiates the module, and contributes one binding
 * keyed by ActivityManager. The linker first calls attach on that binding to resolve
 * ParentalControlPickPlayerActivityManager. Only then may get call provideActivityManager, passing
 * along whatever that binding returns.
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
 * A manager of modules and adapter provider for {@link ParentalControlPickPlayerActivityModule}.
 */
public final class ParentalControlPickPlayerActivityModule$$ModuleAdapter extends ModuleAdapter<ParentalControlPickPlayerActivityModule> {
  /**
   * This members-injection key allows the graph to fill in the fields of
   * ParentalControlPickPlayerActivity.
   */
  private static final String[] INJECTS = { "members/se.pridatro.market.v2.gui.activitys.parentalcontrol.ParentalControlPickPlayerActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  /**
   * Included modules join the graph alongside this one and can satisfy its dependencies, such as
   * the Activity and the members source the manager needs.
   */
  private static final Class<?>[] INCLUDES = { DefaultActivityModule.class, DefaultApplicationModule.class };

  public ParentalControlPickPlayerActivityModule$$ModuleAdapter() {
    // overrides true makes this binding replace an ActivityManager binding of the same key from
    // non-overriding modules. complete true requires every dependency to resolve.
    super(ParentalControlPickPlayerActivityModule.class, INJECTS, STATIC_INJECTIONS, true /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }

  @Override public ParentalControlPickPlayerActivityModule newModule() {
    return new ParentalControlPickPlayerActivityModule();
  }

  @Override public void getBindings(BindingsGroup map, ParentalControlPickPlayerActivityModule module) {
    // A mismatch between this key string and ActivityManager's derived key would leave
    // ActivityManager requests unanswered.
    map.contributeProvidesBinding("se.pridatro.market.v2.gui.managers.ActivityManager", new ProvideActivityManagerProvidesAdapter(module));
  }

  /**
   * Provides Dagger binding to {@link ParentalControlPickPlayerActivityModule#provideActivityManager(ParentalControlPickPlayerActivityModule.ParentalControlPickPlayerActivityManager)}.
   */
  public static final class ProvideActivityManagerProvidesAdapter extends ProvidesBinding<ActivityManager> implements Provider<ActivityManager> {
    private final ParentalControlPickPlayerActivityModule module;
    private Binding<ParentalControlPickPlayerActivityModule.ParentalControlPickPlayerActivityManager> activityManager;

    public ProvideActivityManagerProvidesAdapter(ParentalControlPickPlayerActivityModule module) {
      super("se.pridatro.market.v2.gui.managers.ActivityManager", false, "se.pridatro.market.v2.gui.modules.parentalcontrol.ParentalControlPickPlayerActivityModule", "provideActivityManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // Resolves the nested manager through its binary name, which uses $. The module class is
      // given as the requester for error reporting.
      activityManager = (Binding<ParentalControlPickPlayerActivityModule.ParentalControlPickPlayerActivityManager>) linker.requestBinding("se.pridatro.market.v2.gui.modules.parentalcontrol.ParentalControlPickPlayerActivityModule$ParentalControlPickPlayerActivityManager", ParentalControlPickPlayerActivityModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Listing this binding lets validation confirm that the manager, and in turn its own
      // constructor dependencies, can be provided.
      getBindings.add(activityManager);
    }

    @Override public ActivityManager get() {
      // Depends on attach having filled activityManager first.
      return module.provideActivityManager(activityManager.get());
    }
  }
}
