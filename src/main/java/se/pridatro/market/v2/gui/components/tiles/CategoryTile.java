/*
 * Shows a category's name and icon once its data source yields a successful result.
 * applyTileSource subscribes on the main thread, then sets the title and content description and
 * marks the tile ready. After that it loads the icon tinted with an overlay colour. The overlay
 * colour depends on the injected ZoneService: with several zones it follows the theme's primary
 * colour, otherwise it uses a fixed colour resource.
 */
package se.pridatro.market.v2.gui.components.tiles;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;
import javax.inject.Provider;

import jp.wasabeef.picasso.transformations.ColorFilterTransformation;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.tiles.CategoryTileData;
import se.pridatro.market.v2.model.data.tiles.TileData;
import se.pridatro.market.v2.model.sources.ImageLoader;
import se.pridatro.market.v2.services.zones.ZoneService;

public class CategoryTile extends AbstractTile implements Tile {
	@Inject protected Provider<ImageLoader> imageLoaderProvider;
	@Inject protected ZoneService zoneService;

	public CategoryTile(final Context context) {
		super(context);
	}

	public CategoryTile(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public CategoryTile(final Context context, final AttributeSet attrs,
						final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Falls back to categoryColorOverlay when there is a single zone or the theme has no
	 * colorPrimary; resolveRefs true follows attribute references so typedValue.data holds the
	 * final colour.
	 */
	protected int getOverlayColor() {
		if(zoneService.hasMultipleZones()){
			final TypedValue typedValue = new TypedValue();
			final Theme theme = getContext().getTheme();
			if (theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)) {
				return typedValue.data;
			}
		}
		return getColor(R.color.categoryColorOverlay);
	}

	@Override
	protected void onCreate(final AttributeSet attrs) {
		setLayout(R.layout.component_categorytile);
	}

	@Override
	public void applyTileSource(final Source<TileData> source) {
		super.applyTileSource(source);

		source.asObservable()
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(result -> {
				// A failed result leaves the title and icon untouched, and stream errors go to
				// Logger.w.
				if (result.isSuccess()) {
                    // The source must deliver CategoryTileData; any other type throws
                    // ClassCastException, which RxJava routes to the Logger.w error handler.
                    final CategoryTileData tileData = (CategoryTileData) result.get();
                    final TextView titleTextView = (TextView) findViewById(R.id.descriptionViewTitle);
                    titleTextView.setText(tileData.name);
                    setContentDescription(tileData.name);
                    setReady();

					imageLoaderProvider.get().loadImage(getContext(), tileData.iconUri, (ImageView) findViewById(R.id.imageView), new ColorFilterTransformation(getOverlayColor()));
				}
			}, Logger.w::log);
	}

	protected int getColor(final int colorResourceId) {
		// Resources.getColor(int, Theme) exists from API 23 (M); older devices use the
		// single-argument form.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			return getContext().getResources().getColor(colorResourceId, getContext().getTheme());
		}
		return getContext().getResources().getColor(colorResourceId);
	}
}
