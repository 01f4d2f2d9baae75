/*
 * Shows a web page in the tile and reports ready when loading ends, not when the data arrives.
 * onCreate installs a WebViewClient whose onPageFinished calls setReady, and applyTileSource only
 * starts a load for HtmlTileData. For a failed result or other data it marks the tile ready at
 * once, since no page will ever finish.
 */
package se.pridatro.market.v2.gui.components.tiles;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.reactivex.android.schedulers.AndroidSchedulers;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.tiles.HtmlTileData;
import se.pridatro.market.v2.model.data.tiles.TileData;

/**
 * A web page shown inside the tile. Ready once the page has loaded.
 */
public class HtmlTile extends AbstractTile {

    public HtmlTile(Context context) {
        super(context);
    }

    public HtmlTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreate(AttributeSet attrs) {
        setLayout(R.layout.component_htmltile);
        getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setReady();
            }
        });
    }

    @Override
    public void applyTileSource(Source<TileData> source) {
        source.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess() && result.get() instanceof HtmlTileData) {
                        // The URL loads in the same WebView the client was attached to, so
                        // readiness comes from onPageFinished.
                        getWebView().loadUrl(((HtmlTileData) result.get()).uri);
                    } else {
                        setReady();
                    }
                }, Logger.w::log);
    }

    /**
     * Looked up by id on each call, so it depends on the layout set in onCreate holding a WebView
     * with id webView.
     */
    private WebView getWebView() {
        return (WebView) findViewById(R.id.webView);
    }
}
