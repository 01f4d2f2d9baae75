package se.pridatro.market.v2.gui.components.tabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.components.TileGridView;
import se.pridatro.market.v2.gui.components.tiles.Tile;
import se.pridatro.market.v2.gui.components.tiles.factory.TileFactory;
import se.pridatro.market.v2.gui.components.tiles.handler.ImageTileClickListener;
import se.pridatro.market.v2.model.data.ListTileRequestData;
import se.pridatro.market.v2.model.data.TileListData;
import se.pridatro.market.v2.model.data.tiles.AppTileData;
import se.pridatro.market.v2.model.data.tiles.TileData;
import se.pridatro.market.v2.model.data.tiles.UserTileData;
import se.pridatro.market.v2.gui.modules.AppDetailActivityModule;
import se.pridatro.market.v2.model.errorhandler.gui.SubComponentErrorHandler;
import se.pridatro.market.v2.model.sources.AppTileSource;
import se.pridatro.market.v2.model.sources.TileSource;
import se.pridatro.market.v2.services.deeplinking.DeepLinkingAuthority;
import se.pridatro.market.v2.services.deeplinking.UriBuilder;
import se.pridatro.market.v2.services.deeplinking.UriParser;
import se.pridatro.market.v2.util.resultset.Result;

/**
 * A tab page showing one list of the store (attribute listId) in a TileGridView, a page of
 * ListTileRequestData.DEFAULT_ENTRIES_COUNT tiles at a time. Image tiles open their action URI
 * when clicked, friends their apps.
 */
public class ListTabPage extends TabPage {

    private TileGridView tileGridView;
    private String listId;

    public ListTabPage(Context context) {
        super(context);
    }

    public ListTabPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListTabPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreate(AttributeSet attrs) {
        super.onCreate(attrs);
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ListTabPage);
        listId = attributes.getString(R.styleable.ListTabPage_listId);
        attributes.recycle();

        setLayout(R.layout.component_listtabpage);
        tileGridView = (TileGridView) findViewById(R.id.tilegridview);
        TileFactory tileFactory = getTileFactory();
        if (tileFactory != null) {
            tileGridView.setFactory(tileFactory);
        }
        tileGridView.setTileClickListener(new ImageTileClickListener() {
            @Override
            public void onTileClick(Tile tile, TileData data) {
                if (data instanceof AppTileData) {
                    // An app tile opens the app's detail page.
                    AppDetailActivityModule.AppDetailActivityManager.IntentWrapper intentWrapper = new AppDetailActivityModule.AppDetailActivityManager.IntentWrapper();
                    intentWrapper.app.set((AppTileData) data);
                    intentWrapper.startActivity(getContext());
                } else if (data instanceof UserTileData) {
                    // A friend opens the friend's apps, through their link.
                    UserTileData user = (UserTileData) data;
                    new UriParser().parseUri(getContext(), new UriBuilder().setAuthority(DeepLinkingAuthority.MY_FRIENDS_APPS)
                            .setIdParam(user.userId).toString(), user.displayName)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(getContext()::startActivity, error -> {});
                } else {
                    super.onTileClick(tile, data);
                }
            }
        });

        if (listId != null) {
            showList(listId);
        }
    }

    /**
     * The factory of the page's tiles; null keeps the grid's own ("default") one.
     */
    protected TileFactory getTileFactory() {
        return null;
    }

    /**
     * Shows the list with this id from its first page on. Once per page: the grid only appends
     * to what it shows.
     */
    public void showList(String listId) {
        ListTileRequestData request = new ListTileRequestData();
        request.listId = listId;
        showList(request);
    }

    /**
     * Shows the tiles this request names (a list, category, search or the user's lists).
     */
    public void showList(ListTileRequestData request) {
        this.listId = request.listId;
        tileGridView.applyTileListSource(new IoTileSource(new AppTileSource(getContext())
                .asSource(request, new SubComponentErrorHandler(getContext()))));
    }

    public String getListId() {
        return listId;
    }

    public TileGridView getTileGridView() {
        return tileGridView;
    }

    /**
     * Emits once the grid is ready (its first tile shown, or its empty text).
     */
    public Observable<?> getReadyObservable() {
        return tileGridView.ready();
    }

    /**
     * Fetches the first page off the main thread (the grid subscribes to it there; it moves only
     * the later pages itself).
     */
    private static class IoTileSource implements TileSource {
        private final TileSource source;

        IoTileSource(TileSource source) {
            this.source = source;
        }

        @Override
        public Observable<Result<TileListData>> asObservable() {
            return source.asObservable().subscribeOn(Schedulers.io());
        }

        @Override
        public Observable<Result<TileListData>> nextPage() {
            return source.nextPage();
        }

        @Override
        public Observable<Boolean> invalidate() {
            return source.invalidate();
        }
    }
}
