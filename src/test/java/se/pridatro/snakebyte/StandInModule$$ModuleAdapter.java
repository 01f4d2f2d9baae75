/*
 * Describes StandInModule to Dagger's runtime: the types it may members-inject, no static
 * injections or included modules, not complete, a library, and no bindings of its own.
 */
package se.pridatro.snakebyte;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

/**
 * A manager of modules and adapter provider for {@link StandInModule}.
 */
public final class StandInModule$$ModuleAdapter extends ModuleAdapter<StandInModule> {
  /**
   * Each key is "members/" plus the binary class name, so the nested Greeting is written with $.
   */
  private static final String[] INJECTS = { "members/se.pridatro.snakebyte.StandInApplication",
      "members/se.pridatro.market.v2.gui.LayoutDialogManagerTest$Greeting" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public StandInModule$$ModuleAdapter() {
    super(StandInModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, true /*library*/);
  }

  @Override public StandInModule newModule() {
    return new StandInModule();
  }

  @Override public void getBindings(BindingsGroup map, StandInModule module) {
  }
}
