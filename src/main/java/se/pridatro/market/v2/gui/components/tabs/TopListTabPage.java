/*
 * A ListTabPage whose tiles come from the TileFactory bound under the name toplist; member
 * injection fills the provider, and getTileFactory asks the provider each time it is called.
 */
package se.pridatro.market.v2.gui.components.tabs;

import android.content.Context;
import android.util.AttributeSet;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import se.pridatro.market.v2.gui.components.tiles.factory.TileFactory;

public class TopListTabPage extends ListTabPage {

    @Inject
    @Named("toplist")
    protected Provider<TileFactory> tileFactoryProvider;

    public TopListTabPage(Context context) {
        super(context);
    }

    public TopListTabPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopListTabPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected TileFactory getTileFactory() {
        // The field stays null until members are injected, so calling this earlier throws a
        // NullPointerException.
        return tileFactoryProvider.get();
    }
}
