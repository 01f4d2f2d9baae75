/*
 * Shows a non-cancelable progress dialog for one download, whose id comes from the fragment
 * arguments through the nested IntentWrapper. onCreate builds one event stream for that id and
 * uses it twice. The progress component gets it for display, and the fragment's own subscription
 * dismisses the dialog when the flow-completed event appears.
 */
package se.pridatro.market.v2.gui.dialogs.update;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import io.reactivex.Observable;

import javax.inject.Inject;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.components.SimpleProgressComponent;
import se.pridatro.market.v2.gui.dialogs.AbstractDialogFragment;
import se.pridatro.market.v2.services.download.DownloadEvent;
import se.pridatro.market.v2.services.download.DownloadObservable;
import se.pridatro.market.v2.util.StringUtils;

public class ProgressDialogFragment extends AbstractDialogFragment {

    @Inject
    protected DownloadObservable downloadObservable;


    @Override
    public int getLayoutId() {
        return R.layout.dialog_download;
    }

    @Override
    protected void onCreate(View view) {
        IntentWrapper intentWrapper = new IntentWrapper().read(this);

        // Back presses and outside touches do not close the dialog while the download runs.
        setCancelable(false);

        String title = StringUtils.safeLoadString(this.getContext(), R.string.Downloading___, getResources().getString(R.string.update));

        TextView titleView = (TextView) getView().findViewById(R.id.title);
        titleView.setText(title);

        SimpleProgressComponent progressComponent = (SimpleProgressComponent) view.findViewById(R.id.update_odpa_component);
        Observable<DownloadEvent> observable = downloadObservable.getObservable(intentWrapper.downloadId.get(), getPridatroLifecycle());
        progressComponent.applyDownloadObservable(observable);
        // This second subscriber keeps only DOWNLOAD_FLOW_COMPLETED events. It dismisses with
        // state loss allowed, so the dismissal still goes through if the event arrives after the
        // fragment state is saved; stream errors are logged.
        observable.map(DownloadEvent::getEventType)
                .filter(DownloadEvent.EventType.DOWNLOAD_FLOW_COMPLETED::equals)
                .subscribe(e -> dismissAllowingStateLoss(), Logger.c::log);
    }


    public static class IntentWrapper extends se.pridatro.market.v2.util.IntentWrapper {
        /**
         * Download id read from the arguments under "downloadId", null when absent.
         */
        public Slot<String> downloadId = new Slot<>(this, String.class, "downloadId", null);

        @Override
        public IntentWrapper read(Fragment fragment) {
            super.read(fragment);
            return this;
        }
    }
}
