/*
 * Records app usage time and enforces parental limits. logTime stores a usage event through
 * AppUsageEventTracker, sets the parental-control alarm, and, unless this instance has seen the
 * feature off, fetches store config. If parental control is active it loads the current member,
 * and for a child outside the allowed time slot, or past today's play limit, it opens the blocked
 * screen. The other two methods expose the tracker's event sync and pending events.
 */
package se.pridatro.market.v2.services.odm.handlers;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.com.sweb.requests.parentalcontrol.ParentalControlUpdateMemberResource;
import se.pridatro.market.v2.gui.modules.parentalcontrol.ParentalControlBlockedActivityModule;
import se.pridatro.market.v2.model.data.StoreConfigData;
import se.pridatro.market.v2.model.errorhandler.SilentRetry;
import se.pridatro.market.v2.model.sources.ParentalControlListMembersSource;
import se.pridatro.market.v2.model.sources.StoreConfigSource;
import se.pridatro.market.v2.services.parentalcontrol.ParentalControlAlarmBroadcastReceiver;
import se.pridatro.market.v2.util.NetworkUtils;
import se.pridatro.market.v2.util.StringUtils;
import se.pridatro.market.v2.util.parentalcontrol.ParentalControlMemberManager;

public class ParentalControl {

    /**
     * Kept by this instance only, and updated from each successful config read. Once it is false,
     * this instance's logTime stops fetching config and checking limits; a new instance reads the
     * config again, so parental control turned on later is enforced.
     */
    private Boolean cachedValue;

    @Inject
    protected NetworkUtils networkUtils;

    private Context context;

    private final ParentalControlListMembersSource parentalControlListMembersSource;

    private final StoreConfigSource storeConfigSource;

    protected AppUsageEventTracker appUsageEventTracker;

    @Inject
    public ParentalControl(Context context,
                           ParentalControlListMembersSource parentalControlListMembersSource,
                           StoreConfigSource storeConfigSource) {

        this.context = context;
        this.parentalControlListMembersSource = parentalControlListMembersSource;
        this.storeConfigSource = storeConfigSource;

        // Each instance keeps its own tracker built on the same context.
        this.appUsageEventTracker = new AppUsageEventTracker(context);

    }


    public void logTime(long timestamp, String callingPackage) {

        // A numeric package string is tracked as an app id with a null package; for example "123"
        // gives appId 123. Anything that does not parse to a positive number is tracked by its
        // package name.
        int appId = StringUtils.parseIntSafe(callingPackage, 0);
        if (appId > 0) {

            appUsageEventTracker.trackApp(timestamp,
                    null,
                    appId,
                    parentalControlListMembersSource.getCurrentUserId());

        } else {

            appUsageEventTracker.trackApp(timestamp,
                    callingPackage,
                    null,
                    parentalControlListMembersSource.getCurrentUserId());


        }


        // Runs on every call, before the cached check, so the alarm is set even when parental
        // control is off.
        ParentalControlAlarmBroadcastReceiver.setupAlarm(context);

        // Only a cached false skips the check; null (not yet known) and true both fetch config.
        if (cachedValue != null && !cachedValue) {
            return;
        }

        storeConfigSource
                .asSource(new SilentRetry(3))
                .asObservable()
                .filter(configResult -> configResult.isSuccess())
                .filter(configResult -> {
                    // A failed result is filtered out earlier, and a missing payload here stops
                    // the chain without touching the cache.
                    StoreConfigData data = configResult.getOrElse(null);
                    if (data != null) {
                        cachedValue = data.isParentalControlActivated;
                        return data.isParentalControlActivated;

                    } else {

                        return false;

                    }
                })
                .flatMap(configResult -> parentalControlListMembersSource
                        .setForceFetch(false)
                        .getCurrentUser())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(member -> {

                    //Only check children, parents are allowed to use all applications.
                    if (member.getRole() == ParentalControlUpdateMemberResource.ParentalControlRole.CHILD) {

                        ParentalControlMemberManager memberManager = new ParentalControlMemberManager();
                        // The time-slot rule is checked first; a child outside it is blocked
                        // without the daily-limit check.
                        if (!memberManager.isUserPlayingWithinAcceptableTimeSlot(member)) {

                            Logger.local().DEBUG.log("CAN NOT PLAY, OUT OF TIMESLOT!");

                            ParentalControlBlockedActivityModule.ParentalControlBlockedActivityManager.IntentWrapper blockedActivity =
                                    new ParentalControlBlockedActivityModule.ParentalControlBlockedActivityManager.IntentWrapper();
                            blockedActivity.state.set(ParentalControlBlockedActivityModule.ParentalControlBlockedActivityManager.State.OUT_OF_TIMESLOT.ordinal());
                            blockedActivity.startActivity(context, true);

                        } else {
                            Logger.local().DEBUG.log("CAN PLAY, MEMBER WITHIN TIMESLOT");


                            // Today's rule supplies the allowed total, in the same unit as the
                            // server usage it is compared with.
                            long limit = memberManager.getTodaysTimeLimitRule(member.getTimeLimitsPerDay()).getTotalPlayTimePerDay();

                            long localEventTimeSpentOnDay = 0;

                            AppUsageEventTracker.AppUsageEvent event = appUsageEventTracker.getLatest();
                            // The latest local event counts only when it belongs to this member,
                            // so another user's session does not use up this child's time.
                            if (event != null && member.getMemberId() != null && member.getMemberId().equals(event.getMemberId())) {
                                localEventTimeSpentOnDay = event.getDuration();
                            }

                            // Server usage plus local milliseconds divided by 1000. Example: 3000
                            // on the server and a 120000 ms local event give 3120, which is under
                            // a limit of 3600.
                            long played = memberManager.getTodaysUsage(member.getUsage()).getDuration() + localEventTimeSpentOnDay / 1000;


                            // Reaching the limit exactly still allows play; only going over it
                            // blocks.
                            boolean canPlay = limit >= played;

                            Logger.local().DEBUG.log("LEFT (limit): " + limit);
                            Logger.local().DEBUG.log("RIGHT (played): " + played);


                            if (canPlay) {
                                Logger.local().DEBUG.log("CAN PLAY!");

                            } else {

                                Logger.local().DEBUG.log("CAN NOT PLAY!");
                                ParentalControlBlockedActivityModule.ParentalControlBlockedActivityManager.IntentWrapper blockedActivity =
                                        new ParentalControlBlockedActivityModule.ParentalControlBlockedActivityManager.IntentWrapper();
                                blockedActivity.state.set(ParentalControlBlockedActivityModule.ParentalControlBlockedActivityManager.State.TIME_EXPIRED.ordinal());
                                blockedActivity.startActivity(context, true);
                            }
                        }
                    }


                }, Throwable::printStackTrace
                );
    }


    /**
     * Delegates to the tracker, which sends the recorded events and reports the outcome as a
     * Boolean.
     */
    public Observable<Boolean> sendTimesToServer() {
        return appUsageEventTracker.sendEvents();

    }

    /**
     * Returns the tracker's stored usage events that have not been sent yet.
     */
    public List<AppUsageEventTracker.AppUsageEvent> getEventsNotYetSynced() {
        return appUsageEventTracker.getAppUsageEvents();
    }


}
