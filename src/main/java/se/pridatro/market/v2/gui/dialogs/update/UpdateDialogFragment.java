/*
 * Offers an available update with HTML release text and a flag for whether the update is forced,
 * both read from fragment arguments through the nested IntentWrapper. onCreate reads the
 * arguments, then setupViews binds and fills the views, then setupListeners wires the buttons. The
 * order matters because the listeners are attached to the button fields that setupViews assigns.
 * Button presses are not handled here but forwarded as ON_POSITIVE and ON_NEGATIVE dialog events.
 */
package se.pridatro.market.v2.gui.dialogs.update;

import android.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.dialogs.AbstractDialogFragment;
import se.pridatro.market.v2.gui.dialogs.DialogEvent;
import se.pridatro.market.v2.util.apk.PackageAssistant;

public class UpdateDialogFragment extends AbstractDialogFragment {

    private IntentWrapper wrapper;

    private Button negative;

    private Button positive;

    private TextView title;

    private TextView content;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_update;
    }

    @Override
    protected void onCreate(final View view) {
        wrapper = new IntentWrapper().read(this);
        setCancelable(false);
        setupViews();
        setupListeners();
    }

    private void setupViews() {
        title = (TextView) getView().findViewById(R.id.title);
        content = (TextView) getView().findViewById(R.id.content);

        negative = (Button) getView().findViewById(R.id.negativeButton);
        positive = (Button) getView().findViewById(R.id.positiveButton);

        // The content is parsed as HTML, so markup in the argument is rendered rather than shown
        // as text; a missing value shows nothing.
        content.setText(Html.fromHtml(wrapper.contentText.get() != null ? wrapper.contentText.get() : ""));
        title.setText(getString(R.string.Update_available));
        positive.setText(getString(R.string.Update));
        if (wrapper.isForceUpdate.get()) {
            negative.setText(getString(R.string.Exit));
        } else {
            negative.setText(getString(R.string.Not_now));
        }

        // When the update is forced and this app is the device launcher, the Exit button is
        // removed entirely and Update is the only choice. In every other case the button stays
        // visible with the label chosen above.
        if (PackageAssistant.isLauncher(getContext()) && wrapper.isForceUpdate.get()) {
            negative.setVisibility(View.GONE);
        } else {
            negative.setVisibility(View.VISIBLE);
        }
    }

    private void setupListeners() {
        negative.setOnClickListener(v -> sendDialogEvent(DialogEvent.ON_NEGATIVE));
        positive.setOnClickListener(v -> sendDialogEvent(DialogEvent.ON_POSITIVE));
    }

    public static class IntentWrapper extends se.pridatro.market.v2.util.IntentWrapper {

        public IntentWrapper.Slot<String> contentText = new IntentWrapper.Slot<>(this, String.class, "contentText", null);

        public IntentWrapper.Slot<Boolean> isForceUpdate = new IntentWrapper.Slot<>(this, Boolean.class, "isForceUpdate", false);

        @Override
        public UpdateDialogFragment.IntentWrapper read(Fragment fragment) {
            super.read(fragment);
            return this;
        }
    }
}
