/*
 * Base dialog fragment that subclasses build by supplying a layout id and an onCreate(View) hook.
 * Each lifecycle step is reported twice: to the fragment's own Lifecycle, and as a DialogEvent
 * sent through DialogObservable, which asObservable exposes to listeners by the fragment's tag.
 * The instance is retained across activity re-creation, and destroying its view finishes a hosting
 * DialogActivity.
 */
package se.pridatro.market.v2.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Observable;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.activitys.DialogActivity;
import se.pridatro.market.v2.gui.activitys.Lifecycle;
import se.pridatro.market.v2.gui.activitys.TestingActivity;

public abstract class AbstractDialogFragment extends BaseDialogFragment implements TestingActivity.SupportTesting, Lifecycle.HasLifecycle {
	protected Lifecycle lifecycle = new Lifecycle();

	public AbstractDialogFragment(){
	}

	protected abstract void onCreate(View view);
	/**
	 * Subclasses must override this; returning 0 makes onCreateView return null, so getView() and
	 * findViewById have no view to work on.
	 */
	public int getLayoutId(){
		throw new RuntimeException("Request to override getLayoutId()");
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getLayoutId() != 0 ? inflater.inflate(getLayoutId(), container, false) : null;
	}

	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().setWindowAnimations(R.style.Animation_AppCompat_DropDownUp);
		setStyle(STYLE_NO_TITLE, 0);
		return dialog;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Retaining the instance keeps the fragment and its Lifecycle across activity re-creation.
		setRetainInstance(true);
		// Runs after onCreateView, so the subclass gets the inflated view, and CREATE is announced
		// only once that setup is done.
		onCreate(getView());
		lifecycle.fireEvent(Lifecycle.Event.CREATE);
		sendDialogEvent(DialogEvent.ON_CREATE);
	}

	@Override
	public void setupTestCase(TestingActivity testActivity) {
		// Shows the dialog in the test activity under a fixed tag.
		showIfAbsent(testActivity, "TAG");
	}

	//Following methods improve usability of dialogs
	public void showIfAbsent(Activity activity, String tag){
		FragmentManager fm = activity.getFragmentManager();
		// Skips show when a fragment with this tag is already attached, so repeated calls do not
		// stack copies of the dialog.
		if(fm.findFragmentByTag(tag) == null){
			show(fm, tag);
		}
	}

	protected void sendDialogEvent(DialogEvent event){
		DialogObservable.sendEvent(this, event);
	}

	@Override public void onResume() {
		super.onResume();
		lifecycle.fireEvent(Lifecycle.Event.RESUME);
		sendDialogEvent(DialogEvent.ON_RESUME);
	}

	@Override public void onPause() {
		// Pause and destroy events fire before super is called, whereas resume fires after it.
		lifecycle.fireEvent(Lifecycle.Event.PAUSE);
		sendDialogEvent(DialogEvent.ON_PAUSE);
		super.onPause();
	}

	@Override public void onDestroyView() {
		lifecycle.fireEvent(Lifecycle.Event.DESTROY);
		sendDialogEvent(DialogEvent.ON_DESTROY);
		// For a retained dialog, clearing the dismiss message keeps tearing down the view from
		// also dismissing the dialog.
		if(getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
		// When the dialog is hosted by a DialogActivity, that activity finishes along with the
		// dialog view.
		if(getActivity() instanceof DialogActivity){
			getActivity().finish();
		}
	}

	/**
	 * Only valid once onCreateView has produced a view; before that getView() returns null.
	 */
	public final View findViewById(int id){
		return getView().findViewById(id);
	}

	@Override public void onDismiss(DialogInterface dialog) {
		sendDialogEvent(DialogEvent.ON_DISMISS);
		super.onDismiss(dialog);
	}

	public Observable<DialogEvent> asObservable(Lifecycle stopListenAt){
		// DialogObservable matches events by tag, so without one the returned Observable fails at
		// once with a NullPointerException instead of throwing here.
		if(getTag() != null) {
			return new DialogObservable(getActivity(), stopListenAt).asObservable(getTag());
		}else{
			return Observable.error(new NullPointerException("No tag supplied for Dialog to observe on"));
		}
	}

	@Override public Lifecycle getPridatroLifecycle() {
		return lifecycle;
	}
}
