/*
 * Builds its bar and label in code. A horizontal bar with a maximum of 100 takes the remaining
 * width (weight 1), and a label at least 48dp wide sits to its right. applyDownloadObservable
 * subscribes to download events on the main thread, and show maps each event's percent onto both
 * views. At most one subscription is held at a time, and detaching from the window disposes it.
 */
package se.pridatro.market.v2.gui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.NumberFormat;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.services.download.DownloadEvent;

/**
 * A progress bar with a percentage label that follows the events of one download; the bar spins
 * while the size is unknown.
 */
public class SimpleProgressComponent extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView label;
    private Disposable disposable;

    public SimpleProgressComponent(Context context) {
        this(context, null);
    }

    public SimpleProgressComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // Stays indeterminate until the first event with a known percent arrives.
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        label = new TextView(context);
        // The minimum width keeps the bar's width steady as the label changes from empty to a
        // value such as 100%.
        label.setMinWidth((int) (48 * getResources().getDisplayMetrics().density));
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the progress of the events until the view is detached.
     */
    public void applyDownloadObservable(Observable<DownloadEvent> observable) {
        // Drops the previous subscription so events of an earlier download cannot overwrite the
        // new one's progress.
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, Logger.w::log);
    }

    private void show(DownloadEvent event) {
        Integer percent = event.getProgressPercent();
        if (percent == null) {
            progressBar.setIndeterminate(true);
            label.setText("");
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percent);
            // The percent formatter takes a fraction: 42 becomes 0.42 and is shown as 42% in the
            // device locale's form.
            label.setText(NumberFormat.getPercentInstance().format(percent / 100.0));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        super.onDetachedFromWindow();
    }
}
