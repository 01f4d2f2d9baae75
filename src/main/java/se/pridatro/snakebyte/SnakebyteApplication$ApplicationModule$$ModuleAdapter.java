/*
 * Dagger adapter for the empty ApplicationModule. It declares SnakebyteApplication injectable and
 * contributes no bindings.
 */
package se.pridatro.snakebyte;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods for SnakebyteApplication$ApplicationModule.
 */
public final class SnakebyteApplication$ApplicationModule$$ModuleAdapter extends ModuleAdapter<SnakebyteApplication.ApplicationModule> {
  private static final String[] INJECTS = { "members/se.pridatro.snakebyte.SnakebyteApplication",
  };

  private static final Class<?>[] STATIC_INJECTIONS = { };

  private static final Class<?>[] INCLUDES = { };

  public SnakebyteApplication$ApplicationModule$$ModuleAdapter() {
    // The flags, in order, are not overriding, not complete and library, matching the module
    // annotation.
    super(SnakebyteApplication.ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }
}
