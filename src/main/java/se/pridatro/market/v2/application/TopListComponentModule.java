/*
 * Binds the "toplist"-named TileFactory to a new TopListTileFactory on every request, overriding
 * any other binding of that same key.
 */
package se.pridatro.market.v2.application;

import dagger.Provides;

import javax.inject.Named;

import se.pridatro.market.v2.gui.components.tiles.factory.TileFactory;
import se.pridatro.market.v2.gui.components.tiles.factory.TopListTileFactory;

@dagger.Module(library = true, overrides = true)
public class TopListComponentModule
{
    @Provides
    @Named("toplist")
    TileFactory tileFactoryProvider()
    {
        return new TopListTileFactory();
    }
}
