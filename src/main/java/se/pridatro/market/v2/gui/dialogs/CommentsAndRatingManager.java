/*
 * Opens a dialog where the user rates an app and may add a comment, and reports that dialog's
 * events. showDialog writes the app id and a preset rating into an IntentWrapper on a new
 * CommentsAndRatingDialogFragment shown under a fixed tag, and dialogEvents observes the dialog
 * through that same tag. The fragment reads the values back in onCreate and prefills the name and
 * an earlier comment from local sources. On Send it saves the comment and name locally and then
 * posts the request, dismissing on OK or flagging the name field.
 */
package se.pridatro.market.v2.gui.dialogs;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.com.ServiceProvider;
import se.pridatro.market.v2.com.logging.Severity;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.requests.SendCommentResource;
import se.pridatro.market.v2.gui.activitys.Lifecycle;
import se.pridatro.market.v2.gui.util.ErrorDialog;
import se.pridatro.market.v2.gui.util.ErrorMessage;
import se.pridatro.market.v2.model.data.CommentData;
import se.pridatro.market.v2.model.errorhandler.gui.BlockingActionErrorHandler;
import se.pridatro.market.v2.model.sources.CommentDatabaseSource;
import se.pridatro.market.v2.model.sources.SettingSource;
import se.pridatro.market.v2.services.googleanalytics.GoogleAnalyticTracker;
import se.pridatro.market.v2.util.resultset.Result;

public class CommentsAndRatingManager {
	public static class IntentWrapper extends se.pridatro.market.v2.util.IntentWrapper{

		/**
		 * No default, so a missing app id reads back as null; rating defaults to 0.
		 */
		public Slot<Integer> appId = new Slot<>(this, Integer.class, "appId", null);
		public Slot<Float> rating = new Slot<>(this, Float.class, "rating", 0f);

		/**
		 * Narrows the return type so that new IntentWrapper().read(this) can be chained.
		 */
		@Override public IntentWrapper read(Fragment source) {
			super.read(source);
			return this;
		}
	}

	/**
	 * The class name is used as the fragment tag, so showDialog and dialogEvents address the same
	 * dialog.
	 */
	private static final String DIALOG_ID = CommentsAndRatingManager.class.getName();

	private final Activity activity;

	@Inject
	public CommentsAndRatingManager(Activity activity){
		this.activity = activity;
	}

	public void showDialog(int appId, float rating){
		IntentWrapper wrapper = new IntentWrapper();
		wrapper.appId.set(appId);
		// Zero or negative ratings are stored as 0f; for example -2 becomes 0 and 3.5 stays 3.5.
		if (rating > 0f){
			wrapper.rating.set(rating);
		} else {
			wrapper.rating.set(0f);
		}
		// Each call creates a new fragment, and no check here stops a second one from being shown
		// under the same tag.
		wrapper.write(new CommentsAndRatingDialogFragment()).show(activity.getFragmentManager(), DIALOG_ID);
	}
	
	public void showDialog(int appId){
		showDialog(appId, 0f);
	}

	/**
	 * Obtain {@link Observable} of the events of the comments and rating dialog
	 * @param stopListenAt {@link se.pridatro.market.v2.gui.activitys.Lifecycle} to stop listen at
	 * @return {@link Observable} of the dialog events
	 */
	public Observable<DialogEvent> dialogEvents(Lifecycle stopListenAt){
		return new DialogObservable(activity, stopListenAt).asObservable(DIALOG_ID);
	}

	public static class CommentsAndRatingDialogFragment extends AbstractDialogFragment {
		@Inject
		protected CommentDatabaseSource dbSource;
		@Inject
		protected SwebConfiguration serviceConfiguration;
		@Inject
		protected ServiceProvider serviceProvider;
		@Inject
		protected GoogleAnalyticTracker googleAnalyticTracker;

		@Override protected void onCreate(View view) {
			IntentWrapper intentWrapper = new IntentWrapper().read(this);
			// Without an app id there is nothing to rate, so the error is logged remotely and the
			// dialog closes before any view is wired.
			if(intentWrapper.appId.get() == null) {
				Logger.remote().log("CommentsAndRating", Severity.ERROR, "Missing AppId when invoked Comments And Rating Dialog");
				dismiss();
				return;
			}

			Button okButton = (Button)getView().findViewById(R.id.positiveButton);
			((Button) getView().findViewById(R.id.positiveButton)).setText(R.string.Send);
			((Button) getView().findViewById(R.id.negativeButton)).setText(R.string.Cancel);
			// The preset is applied only when the bar shows less than one star, so a rating
			// already in the view is kept; a preset below one star leaves Send disabled until the
			// user picks a star.
			if(((RatingBar)getView().findViewById(R.id.rating)).getRating() < 1f) {
				Float presetRating = intentWrapper.rating.get();
				((RatingBar)getView().findViewById(R.id.rating)).setRating(Math.max(presetRating, 0f));
				if (presetRating < 1f){
					okButton.setEnabled(false);
				}
			}
			((RatingBar)getView().findViewById(R.id.rating)).setOnRatingBarChangeListener((ratingBar, rating, fromUser)->{
				// A user selection under one star is reset to zero. Any other change enables Send
				// when at least one star is set.
				if(fromUser && rating < 1f){
					ratingBar.setRating(0f);
				}else{
					okButton.setEnabled(rating >= 1f);
				}
			});
			new SettingSource(getContext(), SettingSource.Setting.USER_NAME).asObservable()
					.compose(Result.asSuccess())
					.filter(map->map.containsKey(SettingSource.Setting.USER_NAME))
					.map(map->map.get(SettingSource.Setting.USER_NAME))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(value->{
						// Fills the name only while the field is still empty, so text the user has
						// typed before the setting arrives is kept.
						if(((TextView)getView().findViewById(R.id.name)).getText().length() == 0){
						((TextView)getView().findViewById(R.id.name)).setText(value != null ? value : "");
						}
					}, Logger.w::log);
			// Looks up the comment saved for this app id; its text is restored only into an empty
			// comment field.
			dbSource.asObservable(String.valueOf(intentWrapper.appId.get()))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(saveComment->{
						if(saveComment.isSuccess() && ((TextView)getView().findViewById(R.id.comment)).getText().length() == 0){
							((TextView)getView().findViewById(R.id.comment)).setText(saveComment.get().comment);
						}
					}, Logger.w::log);
			getView().findViewById(R.id.negativeButton).setOnClickListener(v->dismiss());
			getView().findViewById(R.id.positiveButton).setOnClickListener(v->onSend(intentWrapper.appId.get()));
			getView().findViewById(R.id.negativeButton).setVisibility(View.VISIBLE);
		}

		@Override public int getLayoutId() {
			return R.layout.dialog_commentsandrating;
		}

		protected void onSend(int appId) {
			String comment = ((TextView)getView().findViewById(R.id.comment)).getText().toString();
			String nickName = ((TextView)getView().findViewById(R.id.name)).getText().toString();
			float rating = ((RatingBar)getView().findViewById(R.id.rating)).getRating();

			// A comment needs a nickname, but a bare rating may be sent with an empty name, which
			// then goes out as null.
			if(!comment.isEmpty() && nickName.isEmpty()){
				((TextView)getView().findViewById(R.id.name)).setError(getString(R.string.Name_required));
				getView().findViewById(R.id.name).requestFocus();
				return;
			}

			// Steps run in order: read the language, build the request, save the comment locally,
			// store the nickname, then send; each save maps back to req, so the same request flows
			// on to performRequest.
			new SettingSource(getContext(), SettingSource.Setting.LANGUAGE).asObservable()
				.compose(Result.asSuccess())
				.filter(map->map.containsKey(SettingSource.Setting.LANGUAGE))
				.map(map->map.get(SettingSource.Setting.LANGUAGE))
				.map(language->{
					SendCommentResource.Req req = new SendCommentResource.Req();
					req.appId = appId;
					req.comment = new SendCommentResource.Comment();
					// Empty comment and name strings are sent as null, not as empty text.
					req.comment.comment = comment.isEmpty() ? null : comment;
					req.comment.nickName = nickName.isEmpty() ? null : nickName;
					req.comment.language = language;
					// The rating is scaled by ten and truncated, so 3.5 stars is sent as 35.
					req.comment.rating = (int) (rating * 10);
					return req;
				})
				.flatMap(req->dbSource.setValue(appId, new CommentData(System.currentTimeMillis(), rating, req.comment.comment)).map(i->req))
				.flatMap(req->new SettingSource(getContext(), SettingSource.Setting.USER_NAME)
						.setValue(SettingSource.Setting.USER_NAME, req.comment.nickName)
						.map(i->req))
				.flatMap(req->serviceProvider.performRequest(SendCommentResource.class, req, new BlockingActionErrorHandler(getContext()), serviceConfiguration))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(resp->{
					// Only NICK_NAME_NOT_REGISTERED and OK are handled; any other result leaves
					// the dialog open with no message.
					switch(resp.sendCommentResult){
					case NICK_NAME_NOT_REGISTERED:
						((TextView)getView().findViewById(R.id.name)).setError(getString(R.string.Name_required));
						getView().findViewById(R.id.name).requestFocus();
						break;
					case OK:
						dismiss();
						break;
					}
				}, error->{
					Logger.local().ERROR.log("Can't send comment: " + error.getMessage());
					new ErrorDialog(getContext()).show(new ErrorMessage().getErrorMessageByException(error));
				});
		}
	}
}
