/*
 * Shows a popup push message when the activity starts with an intent extra under INTENT_KEYWORD.
 * onCreate passes all intent extras as the fragment's arguments and shows the fragment. It then
 * removes that extra, so a later onCreate with the same intent shows nothing. The fragment renders
 * the extra's text as HTML with a single Close button.
 */
package se.pridatro.market.v2.gui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import javax.inject.Inject;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.managers.ActivityManager;

/**
 * Presents a received popup push notification
 */
public class PushPopupDialogManager extends ActivityManager {

    /**
     * The extra key is the canonical class name, and the fragment reads the message text under
     * this same key.
     */
    public static final String INTENT_KEYWORD = PushPopupDialogManager.class.getCanonicalName();

    @Inject
    public PushPopupDialogManager(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.getStringExtra(INTENT_KEYWORD) != null) {
            PushPopupDialogFragment pushPopupDialogFragment = new PushPopupDialogFragment();
            pushPopupDialogFragment.setArguments(intent.getExtras());
            // The tag comes from the message's hashCode, so the same message text always gets the
            // same tag.
            pushPopupDialogFragment.show(getActivity().getFragmentManager(), "" + intent.getStringExtra(INTENT_KEYWORD).hashCode());
            intent.removeExtra(INTENT_KEYWORD);
        }
    }

    public static class PushPopupDialogFragment extends AbstractDialogFragment {

        @Override
        protected void onCreate(View view) {
            setCancelable(true);
            String message = getArguments().getString(INTENT_KEYWORD);
            findViewById(R.id.title).setVisibility(View.GONE);
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.positiveButton)).setText(R.string.Close);
            findViewById(R.id.positiveButton).setOnClickListener((clickedView) -> {
                dismiss();
            });
            // A null or empty message closes the dialog at once.
            if (message != null && !message.isEmpty()) {
                ((TextView) findViewById(R.id.content)).setText(Html.fromHtml(message));
                // Only the Close button remains.
                findViewById(R.id.negativeButton).setVisibility(View.GONE);
            } else
                dismiss();
        }

        @Override
        public int getLayoutId() {
            return R.layout.dialog_pushpopup_message;
        }
    }

}
