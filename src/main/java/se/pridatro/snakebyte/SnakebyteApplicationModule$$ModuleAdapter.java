/*
 * Dagger adapter for SnakebyteApplicationModule that contributes two bindings: a menu factory
 * built from an injected SnakeByteMenuFactory, and the default tile factory, a new
 * SnakeByteTileFactory. Its overrides flag lets these bindings replace the base modules' bindings
 * with the same keys. For the menu adapter, attach must run before get so that its
 * SnakeByteMenuFactory binding is resolved.
 */
package se.pridatro.snakebyte;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import se.pridatro.market.v2.application.DefaultApplicationModule$$ModuleAdapter;
import se.pridatro.market.v2.gui.components.tiles.factory.TileFactory;
import se.pridatro.market.v2.gui.menu.MenuFactoryInterface;

/**
 * A manifest of {@code @Provides} methods for SnakebyteApplicationModule.
 */
public final class SnakebyteApplicationModule$$ModuleAdapter extends ModuleAdapter<SnakebyteApplicationModule> {
  /**
   * The application and the tile are the two types this module can inject members into.
   */
  private static final String[] INJECTS = { "members/se.pridatro.snakebyte.SnakebyteApplication",
      "members/se.pridatro.snakebyte.SnakeByteAppTile",
  };

  private static final Class<?>[] STATIC_INJECTIONS = { };

  private static final Class<?>[] INCLUDES = { };

  public SnakebyteApplicationModule$$ModuleAdapter() {
    // The arguments after INJECTS are overrides true, not complete and library, as in the module
    // annotation.
    super(SnakebyteApplicationModule.class, INJECTS, STATIC_INJECTIONS, true, INCLUDES, false, true);
  }

  @Override
  public SnakebyteApplicationModule newModule() {
    return new SnakebyteApplicationModule();
  }

  @Override
  public void getBindings(BindingsGroup map, SnakebyteApplicationModule module) {
    map.contributeProvidesBinding("se.pridatro.market.v2.gui.menu.MenuFactoryInterface", new ProvideMenuFactoryProvidesAdapter(module));
    // Replaces the base modules' "default" tile factory; the key is written as the platform writes it.
    map.contributeProvidesBinding(DefaultApplicationModule$$ModuleAdapter.DEFAULT_TILE_FACTORY_KEY, new ProvideTileFactoryProvidesAdapter(module));
  }

  /**
   * Provides {@code @Named("default") TileFactory} by calling the module's {@code provideTileFactory}.
   */
  public static final class ProvideTileFactoryProvidesAdapter extends ProvidesBinding<TileFactory> implements Provider<TileFactory> {
    private final SnakebyteApplicationModule module;

    public ProvideTileFactoryProvidesAdapter(SnakebyteApplicationModule module) {
      // Not a singleton, so each get builds a fresh SnakeByteTileFactory. No attach is needed
      // because the provides method takes no arguments.
      super(DefaultApplicationModule$$ModuleAdapter.DEFAULT_TILE_FACTORY_KEY, false, "se.pridatro.snakebyte.SnakebyteApplicationModule", "provideTileFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public TileFactory get() {
      return module.provideTileFactory();
    }
  }

  /**
   * Provides {@code MenuFactoryInterface} by calling the module's {@code provideMenuFactory}.
   */
  public static final class ProvideMenuFactoryProvidesAdapter extends ProvidesBinding<MenuFactoryInterface> implements Provider<MenuFactoryInterface> {
    private final SnakebyteApplicationModule module;

    /**
     * Resolved in attach and null until then.
     */
    private Binding<SnakeByteMenuFactory> menuFactory;

    public ProvideMenuFactoryProvidesAdapter(SnakebyteApplicationModule module) {
      super("se.pridatro.market.v2.gui.menu.MenuFactoryInterface", false, "se.pridatro.snakebyte.SnakebyteApplicationModule", "provideMenuFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Keyed by class name, with this module named as the requester.
      menuFactory = (Binding<SnakeByteMenuFactory>) linker.requestBinding("se.pridatro.snakebyte.SnakeByteMenuFactory", SnakebyteApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Listed as a get dependency because get pulls a full instance rather than injecting
      // members.
      getBindings.add(menuFactory);
    }

    @Override
    public MenuFactoryInterface get() {
      // The module returns the resolved SnakeByteMenuFactory unchanged as the
      // MenuFactoryInterface.
      return module.provideMenuFactory(menuFactory.get());
    }
  }
}
