/*
 * Dagger module that overrides the base bindings for the menu factory and the default-named tile
 * factory with this app's own versions.
 */
package se.pridatro.snakebyte;

import dagger.Provides;

import javax.inject.Named;

import se.pridatro.market.v2.gui.components.tiles.factory.TileFactory;
import se.pridatro.market.v2.gui.menu.MenuFactoryInterface;

@dagger.Module(
        complete = false,
        injects = {SnakebyteApplication.class, SnakeByteAppTile.class},
        library = true,
        overrides = true
)
public class SnakebyteApplicationModule {
    @Provides
    MenuFactoryInterface provideMenuFactory(SnakeByteMenuFactory menuFactory) {
        // The injected SnakeByteMenuFactory itself serves as the menu factory.
        return menuFactory;
    }

    @Provides
    @Named("default")
    TileFactory provideTileFactory() {
        // Returns a new factory on each request, because the binding is not marked singleton.
        return new SnakeByteTileFactory();
    }
}
