/*
 * Lets the user pick which member plays. The @Provides method gives
 * ParentalControlPickPlayerActivity its ParentalControlPickPlayerActivityManager as the
 * ActivityManager. onCreate reads the calling package from the intent, loads the members off the
 * main thread and lists them. Tapping a member stores it as the current user through
 * ParentalControlListMembersSource, relaunches the calling package and finishes; onDestroy cancels
 * a load still in progress. The static canUserPlay checks one member's role, time slot and daily
 * play time through a blocking fetch and ParentalControlMemberManager, without any activity
 * instance.
 */
package se.pridatro.market.v2.gui.modules.parentalcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dagger.Module;
import dagger.Provides;
import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.application.DefaultActivityModule;
import se.pridatro.market.v2.application.DefaultApplicationModule;
import se.pridatro.market.v2.com.sweb.requests.parentalcontrol.ParentalControlUpdateMemberResource;
import se.pridatro.market.v2.gui.activitys.parentalcontrol.ParentalControlPickPlayerActivity;
import se.pridatro.market.v2.gui.managers.ActivityManager;
import se.pridatro.market.v2.model.sources.ParentalControlListMembersSource;
import se.pridatro.market.v2.services.odm.handlers.AppUsageEventTracker;
import se.pridatro.market.v2.util.parentalcontrol.ParentalControlMemberManager;

/**
 * Asks who of the family plays on this device (ParentalControlPickPlayerActivity), opened by the
 * ODM service when a game starts and the current player may not play. The member picked becomes
 * the current player and the calling game is brought back.
 */
@Module(includes = {DefaultActivityModule.class, DefaultApplicationModule.class}, overrides = true, injects = ParentalControlPickPlayerActivity.class)
public class ParentalControlPickPlayerActivityModule {

    @Provides
    ActivityManager provideActivityManager(ParentalControlPickPlayerActivityManager activityManager) {
        return activityManager;
    }

    public static class ParentalControlPickPlayerActivityManager extends ActivityManager {

        /**
         * This injected source is used only for the picker's list; the static canUserPlay builds
         * its own.
         */
        private final ParentalControlListMembersSource membersSource;
        /**
         * Kept so that onDestroy can cancel a load still running when the activity goes away, and
         * its callback does not touch views of a destroyed activity.
         */
        private Disposable membersDisposable;

        @Inject
        public ParentalControlPickPlayerActivityManager(Activity activity, ParentalControlListMembersSource membersSource) {
            super(activity);
            this.membersSource = membersSource;
        }

        /**
         * Whether the member may play now: a known member who is no child, or a child within
         * today's time of day whose play time (the backend's count plus the latest session on this
         * device) is within today's limit. No member picked, or members that cannot be fetched,
         * mean no. Fetches the members once if they were not fetched before (blocks: not for the
         * main thread). The rules are per member; packageName does not change them.
         */
        public static boolean canUserPlay(Context context, String userId, String packageName) {
            // With no current player, play is refused without fetching anything.
            if (userId == null) {
                return false;
            }
            List<ParentalControlListMembersSource.Member> members;
            try {
                // forceFetch false lets members fetched before be reused. blockingFirst waits for
                // the first list and throws on a stream error, or when the stream ends with no
                // item. The catch below turns both cases into false.
                members = new ParentalControlListMembersSource(context).setForceFetch(false).getMembers().blockingFirst();
            } catch (RuntimeException e) {
                Logger.local().WARNING.log("parental control members not fetched", e);
                return false;
            }
            for (ParentalControlListMembersSource.Member member : members) {
                // Null entries and other members are skipped. The first member whose id matches
                // decides the answer, so a later entry with the same id is never looked at.
                if (member == null || !userId.equals(member.getMemberId())) {
                    continue;
                }
                if (member.getRole() != ParentalControlUpdateMemberResource.ParentalControlRole.CHILD) {
                    return true;
                }
                ParentalControlMemberManager memberManager = new ParentalControlMemberManager();
                // Outside today's allowed time of day, play is refused before any play time is
                // counted.
                if (!memberManager.isUserPlayingWithinAcceptableTimeSlot(member)) {
                    return false;
                }
                long localMillis = 0;
                AppUsageEventTracker.AppUsageEvent event = new AppUsageEventTracker(context).getLatest();
                // Only the device's latest session counts, and only when it belongs to this
                // member; a session of another member adds nothing.
                if (event != null && userId.equals(event.getMemberId())) {
                    localMillis = event.getDuration();
                }
                long limit = memberManager.getTodaysTimeLimitRule(member.getTimeLimitsPerDay()).getTotalPlayTimePerDay();
                long played = memberManager.getTodaysUsage(member.getUsage()).getDuration() + localMillis / 1000;
                // localMillis is cut to whole seconds before being added. Example: a limit of
                // 3600, backend usage of 3000 and a latest session of 700500 ms give played = 3000
                // + 700 = 3700, which is above 3600, so false. With usage 2900, played is 3600,
                // and a total equal to the limit is still allowed.
                return limit >= played;
            }
            // A user id found among none of the members is refused.
            return false;
        }

        @Override
        public int getContentView() {
            return R.layout.activity_parental_control_pick_player;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            IntentWrapper intentWrapper = new IntentWrapper();
            intentWrapper.read(activity.getIntent());
            final String callingPackage = intentWrapper.callingPackage.get();

            final ListView list = (ListView) activity.findViewById(R.id.parental_control_members);
            final View empty = activity.findViewById(R.id.parental_control_members_empty);
            // forceFetch true asks for a fresh member list each time the picker opens. The fetch
            // runs on the io scheduler, and results come back on the main thread, where views may
            // be changed.
            membersDisposable = membersSource.setForceFetch(true).getMembers()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(members -> {
                        // shown and names are filled in step, so a tapped position in the adapter
                        // indexes the same member in shown.
                        final List<ParentalControlListMembersSource.Member> shown = new ArrayList<>();
                        List<String> names = new ArrayList<>();
                        for (ParentalControlListMembersSource.Member member : members) {
                            // Members without an id are left out, because no id could be stored
                            // for them.
                            if (member != null && member.getMemberId() != null) {
                                shown.add(member);
                                // Uses the member id as the label when the display name is null or
                                // empty.
                                names.add(!TextUtils.isEmpty(member.displayName) ? member.displayName : member.getMemberId());
                            }
                        }
                        // The empty view appears when no usable member came back; the adapter is
                        // still set, with no rows.
                        empty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
                        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
                        list.setOnItemClickListener((parent, view, position, id) ->
                                pick(shown.get(position), callingPackage));
                    }, error -> {
                        // On a failed fetch the error is only logged and the empty view shown; no
                        // retry happens and the list stays as it was.
                        Logger.local().WARNING.log("parental control members not fetched", error);
                        empty.setVisibility(View.VISIBLE);
                    });
        }

        @Override
        public void onDestroy() {
            // The disposable is null when onCreate did not get as far as subscribing.
            if (membersDisposable != null) {
                membersDisposable.dispose();
            }
            super.onDestroy();
        }

        /**
         * Makes the member the current player and brings the calling game back.
         */
        private void pick(ParentalControlListMembersSource.Member member, String callingPackage) {
            // The choice is stored first, so it is kept even when no game can be relaunched.
            ParentalControlListMembersSource.setCurrentUserId(activity, member.getMemberId());
            if (callingPackage != null) {
                // Nothing is launched when no package was passed or the package has no launch
                // activity; the picker closes either way.
                Intent launch = activity.getPackageManager().getLaunchIntentForPackage(callingPackage);
                if (launch != null) {
                    activity.startActivity(launch);
                }
            }
            // Finishing removes the picker whether or not a launch intent was sent.
            activity.finish();
        }

        /**
         * Opens the picker for the game that asked.
         */
        public static class IntentWrapper extends se.pridatro.market.v2.util.IntentWrapper {
            /** The package of the game that asked. */
            public Slot<String> callingPackage = new Slot<>(this, String.class, "callingPackage", null);

            public IntentWrapper() {
            }

            @Override
            public Class<?> getActivityClass() {
                return ParentalControlPickPlayerActivity.class;
            }
        }
    }
}
