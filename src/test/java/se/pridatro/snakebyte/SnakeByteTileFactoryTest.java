package se.pridatro.snakebyte;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import se.pridatro.market.v2.gui.FormFactor;
import se.pridatro.market.v2.gui.components.tiles.AppImageTile;
import se.pridatro.market.v2.gui.components.tiles.AppTileWithPromoAndText;
import se.pridatro.market.v2.model.data.TileConfiguration;
import se.pridatro.market.v2.model.data.tiles.AppTileData;
import se.pridatro.market.v2.model.data.tiles.TileData;

import static org.junit.Assert.assertEquals;

/** Which tile SnakeByteTileFactory, the app's "default" factory, gives an app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class SnakeByteTileFactoryTest {

    /**
     * The width of a tile that fills the row; three of the cases use it to show that the next tile
     * changes which class comes out.
     */
    private static final int ROW = TileConfiguration.FULL_ROW;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SnakeByteTileFactory factory = new SnakeByteTileFactory();

    @Test
    public void appTileIsChosenBySizeAndNeighbour() {
        assertEquals(AppTileWithPromoAndText.class, created(app(2, 1), null));
        assertEquals(AppImageTile.class, created(app(3, 1), null));
        // With a full-row tile after it, a full-row tile becomes an image tile; the same tile
        // followed by a 1x1 tile, or by nothing, becomes a SnakeByteAppTile.
        assertEquals(AppImageTile.class, created(app(ROW, 1), app(ROW, 1)));
        assertEquals("full row, next not", SnakeByteAppTile.class, created(app(ROW, 1), app(1, 1)));
        assertEquals("full row, last", SnakeByteAppTile.class, created(app(ROW, 1), null));
        assertEquals(SnakeByteAppTile.class, created(app(1, 1), app(1, 1)));
    }

    /** The grid reuses a scrolled-off tile only when its class is the one tileType names. */
    private Class<?> created(TileData data, TileData next) {
        // getClass with assertEquals compares exact classes, so a subclass of the expected tile
        // fails the check.
        return factory.createTile(context, data, FormFactor.PHONE, next).getClass();
    }

    private static AppTileData app(int width, int height) {
        // Only width and height are set; the other configuration fields stay as the two-null
        // constructor leaves them.
        AppTileData data = new AppTileData();
        data.style = new TileConfiguration(null, null);
        data.style.width = width;
        data.style.height = height;
        return data;
    }
}
