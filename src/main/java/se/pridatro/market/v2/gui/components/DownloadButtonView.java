/*
 * Compound view that swaps between three regions for one app download: a download button with its
 * menu, a download progress area, and an installing indicator. The constructors all run init,
 * which inflates the layout into this view and styles the button and menu from one download color.
 * Callers switch regions with updateDownloadButtonVisibility and feed progress with setProgress.
 * When a region appears, keyboard focus moves to it only if focus was already inside this view.
 */
package se.pridatro.market.v2.gui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.util.drawable.ColorStateListFactory;

public class DownloadButtonView extends FrameLayout {

    /**
     * DEFAULT shows the download button, IN_PROGRESS the progress area, and INSTALLING the
     * installing indicator.
     */
    public enum DownloadButtonState {
        DEFAULT,
        INSTALLING,
        IN_PROGRESS
    }

    public DownloadButtonView(Context context) {
        super(context);
        init();
    }

    public DownloadButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is inflated into this view, so every later findViewById call finds its
        // children.
        inflate(getContext(), R.layout.view_download_button, this);

        ColorStateListFactory factory = new ColorStateListFactory(getContext());

        int colorDownloadButton = factory.getColor(R.color.downloadButtonColor);
        // The button background uses the download color with gray as its second shade.
        StateListDrawable buttonBg = factory.createStateListDrawableButton(colorDownloadButton,
                Color.GRAY);
        // The first state passed is fully transparent. The other shades are 0.8
        // factors of the same download color and of gray, so the menu matches the button.
        StateListDrawable menuBg = factory.createStateListDrawableButton(Color.TRANSPARENT,
                factory.lighter(colorDownloadButton, 0.8f),
                factory.darken(colorDownloadButton, 0.8f),
                Color.GRAY,
                factory.darken(Color.GRAY, 0.8f)
        );

        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            findViewById(R.id.download_button).setBackground(buttonBg);
            findViewById(R.id.download_button_menu).setBackground(menuBg);
        } else {
            findViewById(R.id.download_button).setBackgroundDrawable(buttonBg);
            findViewById(R.id.download_button_menu).setBackgroundDrawable(menuBg);
        }
    }

    /**
     * In each branch the region being shown is made visible before the others are hidden, so the
     * focus check still runs while the previously focused child is visible. A null state matches
     * no branch and changes nothing.
     */
    public void updateDownloadButtonVisibility(DownloadButtonState downloadButtonState) {
        if (downloadButtonState == DownloadButtonState.DEFAULT) {
            setDownloadVisibility(View.VISIBLE);
            setProgressVisibility(View.INVISIBLE);
            setInstallingProgress(View.INVISIBLE);
        } else if (downloadButtonState == DownloadButtonState.IN_PROGRESS) {
            setProgressVisibility(View.VISIBLE);
            setDownloadVisibility(View.INVISIBLE);
            setInstallingProgress(View.INVISIBLE);
        } else if (downloadButtonState == DownloadButtonState.INSTALLING) {
            setInstallingProgress(View.VISIBLE);
            setProgressVisibility(View.INVISIBLE);
            setDownloadVisibility(View.INVISIBLE);
        }
    }

    private void setInstallingProgress(int visibility) {
        View view = findViewById(R.id.installing_progress);
        view.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            setActionButtonFocusIfNeeded(view);
        }
    }

    private void setDownloadVisibility(int visibility) {
        View view = findViewById(R.id.download_button);
        view.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            setActionButtonFocusIfNeeded(view);
        }
    }

    /**
     * Only the progress container's visibility changes, but focus goes to the cancel view inside
     * it.
     */
    private void setProgressVisibility(int visibility) {
        View progressView = findViewById(R.id.download_progress);
        View cancelView = findViewById(R.id.progress_bar_cancel);
        progressView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            setActionButtonFocusIfNeeded(cancelView);
        }
    }

    private void setActionButtonFocusIfNeeded(View newActionButton) {
        // Focus moves only when some child of this view already holds focus, so a state change
        // never pulls focus in from elsewhere on screen.
        if (getFocusedChild() != null && newActionButton != null) {
            newActionButton.requestFocus();
        }
    }

    /**
     * A null value means the progress is unknown: the bar becomes indeterminate and the label
     * shows 0. For 42, the bar is set to 42 and the label is built from x_percent with "42".
     */
    public void setProgress(Integer progressAsPercent) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        TextView percentageTextView = (TextView) findViewById(R.id.progress_bar_label);

        if (progressAsPercent == null) {
            progressBar.setIndeterminate(true);
            progressAsPercent = 0;
        } else {
            progressBar.setIndeterminate(false);
        }

        progressBar.setProgress(progressAsPercent);

        // NumberFormat.getInstance uses the device's default locale, so digits and grouping follow
        // the user's settings.
        String localizedProgress = NumberFormat.getInstance().format(progressAsPercent);
        try {
            percentageTextView.setText(getContext().getResources().getString(R.string.x_percent, localizedProgress));
        } catch (RuntimeException e) {
            percentageTextView.setText(progressAsPercent + "%");
        }

    }
}
