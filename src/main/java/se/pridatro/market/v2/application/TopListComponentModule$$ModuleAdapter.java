/*
 * Registers TopListComponentModule with Dagger's graph and adds its single binding, a TileFactory
 * qualified by the name "toplist". This adapter can create the module itself through newModule,
 * because the module has a no-argument constructor. The nested binding has no dependencies, so it
 * needs no attach step. Its get simply calls the module's provider method.
 */
package se.pridatro.market.v2.application;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import se.pridatro.market.v2.gui.components.tiles.factory.TileFactory;

/**
 * A manager of modules and adapter provider for {@link TopListComponentModule}.
 */
public final class TopListComponentModule$$ModuleAdapter extends ModuleAdapter<TopListComponentModule> {
  private static final String[] INJECTS = {  };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public TopListComponentModule$$ModuleAdapter() {
    // overrides = true lets this binding replace another binding with the same key. complete =
    // true requires every dependency to be satisfied within this module, which holds because it
    // has none.
    super(TopListComponentModule.class, INJECTS, STATIC_INJECTIONS, true /*overrides*/, INCLUDES, true /*complete*/, true /*library*/);
  }

  @Override public TopListComponentModule newModule() {
    return new TopListComponentModule();
  }

  @Override public void getBindings(BindingsGroup map, TopListComponentModule module) {
    // The key joins the qualifier annotation and the type. Injection points must carry
    // @Named("toplist") to receive this factory; a request for an unqualified TileFactory is not
    // served here.
    map.contributeProvidesBinding("@javax.inject.Named(value=toplist)/se.pridatro.market.v2.gui.components.tiles.factory.TileFactory", new TileFactoryProviderProvidesAdapter(module));
  }

  /**
   * Provides Dagger binding to {@link TopListComponentModule#tileFactoryProvider()}.
   */
  public static final class TileFactoryProviderProvidesAdapter extends ProvidesBinding<TileFactory> implements Provider<TileFactory> {
    private final TopListComponentModule module;

    public TileFactoryProviderProvidesAdapter(TopListComponentModule module) {
      super("@javax.inject.Named(value=toplist)/se.pridatro.market.v2.gui.components.tiles.factory.TileFactory", false, "se.pridatro.market.v2.application.TopListComponentModule", "tileFactoryProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override public TileFactory get() {
      // The binding is not singleton, so each injection gets whatever tileFactoryProvider returns,
      // which is a new object per call.
      return module.tileFactoryProvider();
    }
  }
}
