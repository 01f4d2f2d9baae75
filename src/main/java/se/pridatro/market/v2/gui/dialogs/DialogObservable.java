package se.pridatro.market.v2.gui.dialogs;

import android.app.Activity;
import android.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import se.pridatro.market.v2.gui.activitys.Lifecycle;

/**
 * The events of the dialog fragments of one activity, picked by fragment tag. Dialogs send their
 * events with sendEvent; listeners hear them until the given Lifecycle is destroyed.
 */
public class DialogObservable {

    private static final Subject<TaggedEvent> events = PublishSubject.<TaggedEvent>create().toSerialized();

    private final Activity activity;
    private final Lifecycle stopListenAt;

    public DialogObservable(Activity activity, Lifecycle stopListenAt) {
        this.activity = activity;
        this.stopListenAt = stopListenAt;
    }

    /**
     * Events of the fragments shown with this tag in this activity.
     */
    public Observable<DialogEvent> asObservable(String tag) {
        Observable<DialogEvent> tagged = events
                .filter(event -> tag != null && tag.equals(event.tag)
                        && (event.activity == null || activity == null || event.activity == activity))
                .map(event -> event.event);
        return stopListenAt != null ? tagged.takeUntil(stopListenAt.onDestroy()) : tagged;
    }

    /**
     * Sends an event of the fragment under its tag (which may be null: then nobody hears it).
     */
    public static void sendEvent(Fragment fragment, DialogEvent event) {
        events.onNext(new TaggedEvent(fragment.getTag(), fragment.getActivity(), event));
    }

    private static class TaggedEvent {
        final String tag;
        final Activity activity;
        final DialogEvent event;

        TaggedEvent(String tag, Activity activity, DialogEvent event) {
            this.tag = tag;
            this.activity = activity;
            this.event = event;
        }
    }
}
