/*
 * Image view that loads the app logo itself when constructed. When logoGrayScaleUseOverride is
 * false, it applies a saturation and brightness color filter, read from resources, to every
 * non-null drawable it receives. When the flag is true it shows the separate logo_bw drawable
 * unfiltered. In the layout editor it skips both the logo loading and the filter.
 */
package se.pridatro.market.v2.gui.util;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import se.pridatro.market.core.R;

public class GrayScaleLogoImageView extends ImageView {

    public GrayScaleLogoImageView(Context context) {
        super(context);
        init();
    }

    public GrayScaleLogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GrayScaleLogoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){

        if(isInEditMode()){
            return;
        }

        boolean logoGrayScaleUseOverride = getResources().getBoolean(R.bool.logoGrayScaleUseOverride);

        if(logoGrayScaleUseOverride) {

            setImageDrawable(getImage(R.drawable.logo_bw));

        } else {

            setImageDrawable(getImage(R.drawable.logo));
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        if(isInEditMode()){

            super.setImageDrawable(drawable);

        } else {

            if(drawable != null && !getResources().getBoolean(R.bool.logoGrayScaleUseOverride)) {

                // getFraction with a base and parent base of 1 returns the resource's plain
                // fraction, so 50% gives 0.5. Saturation 0 is fully gray and 1 leaves colors
                // unchanged.
                float saturation       = getResources().getFraction(R.fraction.logoGrayScaleSaturation, 1, 1);
                float brightnessFactor = getResources().getFraction(R.fraction.logoGrayScaleBrightness, 1, 1);

                ColorMatrix colorMatrixSaturation = new ColorMatrix();
                colorMatrixSaturation.setSaturation(saturation);

                ColorMatrix colorMatrixBrightness = new ColorMatrix();
                // Scales red, green and blue by the same factor and keeps alpha, so a factor of
                // 0.8 takes each channel to 80%.
                colorMatrixBrightness.setScale(brightnessFactor, brightnessFactor, brightnessFactor, 1);

                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setConcat(colorMatrixSaturation, colorMatrixBrightness);

                // The filter is set on the drawable instance passed in, not on the view.
                drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }

            super.setImageDrawable(drawable);
        }
    }

    private Drawable getImage(int resource){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getContext().getDrawable(resource);
        } else {
            return getResources().getDrawable(resource);
        }
    }
}
