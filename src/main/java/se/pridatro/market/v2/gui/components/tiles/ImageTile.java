/*
 * Displays a single image whose URI comes from a SimpleImageTileData source. applyTileSource turns
 * the source into a stream of URIs. applyImageUri loads each URI into the layout's imageView
 * through the injected ImageLoader with a colour filter, and marks the tile ready whether loading
 * succeeds or fails. preCacheImageUri warms the loader's cache on an IO thread and reports
 * completion through a BehaviorSubject.
 */
package se.pridatro.market.v2.gui.components.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import javax.inject.Inject;
import javax.inject.Provider;

import jp.wasabeef.picasso.transformations.ColorFilterTransformation;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.Component;
import se.pridatro.market.v2.model.Source;
import se.pridatro.market.v2.model.data.tiles.SimpleImageTileData;
import se.pridatro.market.v2.model.data.tiles.TileData;
import se.pridatro.market.v2.model.sources.ImageLoader;
import se.pridatro.market.v2.util.resultset.Result;

public class ImageTile extends AbstractTile implements Tile {
	@Inject protected Provider<ImageLoader> imageLoaderProvider;

	public ImageTile(final Context context) {
		super(context);
	}

	public ImageTile(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageTile(final Context context, final AttributeSet attrs,
					  final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onCreate(final AttributeSet attrs) {
		setLayout(R.layout.component_imagetile);
	}

	public void setScaleType(final ImageView.ScaleType scaleType) {
		final ImageView imageView = (ImageView)findViewById(R.id.imageView);
		imageView.setScaleType(scaleType);
	}

	@Override
	public void applyTileSource(final Source<TileData> source) {
		// A value that is not SimpleImageTileData makes cast emit a ClassCastException, which
		// applyImageUri logs remotely before still calling setReady.
		applyImageUri(source.asObservable()
			.compose(Result.asThrows())
			.cast(SimpleImageTileData.class)
			.map(data -> data.uri));
	}

	protected Observable<Boolean> preCacheImageUri(final Observable<String> imageUriObservable) {
		// Each successful pre-cache emits true, and so does the first error, so callers can wait
		// on it without handling failures; as a BehaviorSubject it replays the latest value to a
		// late subscriber.
		final BehaviorSubject<Boolean> subject = BehaviorSubject.<Boolean>create();

		imageUriObservable
			.flatMap(uri -> imageLoaderProvider.get().preCacheImageObservable(getContext(), uri))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(success -> subject.onNext(true), throwable -> subject.onNext(true));

		return subject;
	}

	protected void applyImageUri(final Observable<String> imageUriObservable) {
		imageUriObservable
			.flatMap(uri -> imageLoaderProvider.get().loadImageObservable(getContext(), uri, (ImageView) findViewById(R.id.imageView), new ColorFilterTransformation(getOverlayColor())))
			.subscribeOn(AndroidSchedulers.mainThread())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(success -> setReady(), throwable -> {
				Logger.remote().ERROR.log(throwable);
				setReady();
			});
	}

	protected Drawable getBitmapDrawable(final Bitmap bitmap) {
		return new BitmapDrawable(getContext().getResources(), bitmap);
	}

	/**
	 * The themed overload of getColor is only available from API 23 (M); below that the
	 * single-argument form is used.
	 */
	protected int getColor(final int colorResourceId) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			return getContext().getResources().getColor(colorResourceId, getContext().getTheme());
		}
		return getContext().getResources().getColor(colorResourceId);
	}

	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * Passed to ColorFilterTransformation for every image that applyImageUri loads; it is public
	 * so it can be overridden.
	 */
	public int getOverlayColor() {
		return 0xFFFFFF;
	}
}
