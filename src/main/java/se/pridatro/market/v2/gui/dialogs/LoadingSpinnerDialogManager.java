/*
 * Shows and hides a spinner dialog that the user cannot cancel, keyed by an identity string. Both
 * methods build the tag "LoadingSpinnerDialogManager@" plus the identity, so calls that share an
 * identity address the same fragment. showDialog reuses a fragment that is already showing, and
 * hideDialog dismisses it.
 */
package se.pridatro.market.v2.gui.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;

import se.pridatro.market.core.R;

public class LoadingSpinnerDialogManager {

    private Activity activity;

    public LoadingSpinnerDialogManager(Activity activity) {
        this.activity = activity;
    }

    public DialogFragment showDialog(String identity) {
        final String tag = LoadingSpinnerDialogManager.class.getSimpleName() + "@" + identity;
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        // If a fragment of another type holds the tag, a new spinner is still shown under that
        // same tag.
        if (fragment == null || !(fragment instanceof  LoadingSpinnerDialogFragment)) {
            LoadingSpinnerDialogFragment dialogFragment = new LoadingSpinnerDialogFragment();
            dialogFragment.show(activity.getFragmentManager(), tag);
            return dialogFragment;
        } else {
            return (DialogFragment) fragment;
        }
    }

    public void hideDialog(String identity) {
        final String tag = LoadingSpinnerDialogManager.class.getSimpleName() + "@" + identity;
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment instanceof LoadingSpinnerDialogFragment) {
            // dismiss throws IllegalStateException once the activity state has been saved. In that
            // case dismissAllowingStateLoss is used instead.
            try {
                ((LoadingSpinnerDialogFragment)fragment).dismiss();
            }
            catch (IllegalStateException e) {
                ((LoadingSpinnerDialogFragment)fragment).dismissAllowingStateLoss();
            }
        }
    }

    public static class LoadingSpinnerDialogFragment extends AbstractDialogFragment {
        @Override
        protected void onCreate(View dialogView) {
            // Back press and outside touch cannot close the spinner, so only hideDialog ends it.
            setCancelable(false);
        }

        @Override
        public int getLayoutId() {
                return R.layout.dialog_loadingspinner;
        }
    }
}
