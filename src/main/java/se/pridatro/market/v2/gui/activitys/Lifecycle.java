/*
 * Turns a host's callbacks into RxJava streams. The host calls the fire methods from its own
 * callbacks, and each one pushes a value into one PublishSubject. The on… methods hand out those
 * subjects, or for onDestroy a filtered view of one. A PublishSubject replays nothing, so a
 * subscriber only sees events fired after it subscribes; one that subscribes after DESTROY never
 * sees it. localBroadcastObservable ties a LocalBroadcastManager receiver to that DESTROY event.
 */
package se.pridatro.market.v2.gui.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The lifecycle of one activity or fragment as streams: its host fires the events, components
 * subscribe to what they wait for.
 */
public class Lifecycle {

    public enum Event {
        CREATE, RESUME, PAUSE, DESTROY
    }

    public interface HasLifecycle {
        Lifecycle getPridatroLifecycle();
    }

    public static class ActivityResult {
        public final int requestCode;
        public final int resultCode;
        public final Intent data;

        public ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    public static class PermissionsResult {
        public final int requestCode;
        public final String[] permissions;
        public final int[] grantResults;

        public PermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }

    /**
     * None of these subjects is ever completed, so a subscription ends only when it is disposed
     * or, for broadcasts, through takeUntil.
     */
    private final PublishSubject<Event> events = PublishSubject.create();
    private final PublishSubject<Boolean> windowFocus = PublishSubject.create();
    private final PublishSubject<ActivityResult> activityResults = PublishSubject.create();
    private final PublishSubject<PermissionsResult> permissionsResults = PublishSubject.create();
    private final PublishSubject<String> customEvents = PublishSubject.create();

    @Inject
    public Lifecycle() {
    }

    public void fireEvent(Event event) {
        events.onNext(event);
    }

    public void fireOnWindowFocusChanged(boolean hasFocus) {
        windowFocus.onNext(hasFocus);
    }

    /**
     * Bundles the three arguments into one value so one stream carries them; a subscriber waiting
     * for its own request has to match requestCode itself.
     */
    public void fireOnActivityResult(int requestCode, int resultCode, Intent data) {
        activityResults.onNext(new ActivityResult(requestCode, resultCode, data));
    }

    public void fireOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionsResults.onNext(new PermissionsResult(requestCode, permissions, grantResults));
    }

    public void fireCustomEvent(String event) {
        customEvents.onNext(event);
    }

    public Observable<Event> onLifecycleEvent() {
        return events;
    }

    /**
     * Each call returns a new filtered stream that emits DESTROY every time the host fires it and
     * never completes.
     */
    public Observable<Event> onDestroy() {
        return events.filter(event -> event == Event.DESTROY);
    }

    public Observable<Boolean> onWindowFocusChanged() {
        return windowFocus;
    }

    public Observable<ActivityResult> onActivityResult() {
        return activityResults;
    }

    public Observable<PermissionsResult> onRequestPermissionsResult() {
        return permissionsResults;
    }

    public Observable<String> onCustomEvent() {
        return customEvents;
    }

    /**
     * Local broadcasts matching the filter, until the subscriber disposes or the host is
     * destroyed.
     */
    public Observable<Intent> localBroadcastObservable(Context context, IntentFilter filter) {
        // Nothing is registered until someone subscribes, and then once per subscriber: two
        // subscribers register two receivers.
        Observable<Intent> broadcasts = Observable.create(emitter -> {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    emitter.onNext(intent);
                }
            };
            manager.registerReceiver(receiver, filter);
            // Runs on dispose, including the cut-off by takeUntil, so the receiver is unregistered
            // when the host is destroyed.
            emitter.setCancellable(() -> manager.unregisterReceiver(receiver));
        });
        // Completes at the first DESTROY fired after subscribing; if the host was destroyed before
        // that, the stream stays open until disposed.
        return broadcasts.takeUntil(onDestroy());
    }
}
