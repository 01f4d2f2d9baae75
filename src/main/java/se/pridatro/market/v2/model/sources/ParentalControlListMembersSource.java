package se.pridatro.market.v2.model.sources;

import android.content.Context;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import se.pridatro.market.v2.com.ServiceProvider;
import se.pridatro.market.v2.com.sweb.SwebConfiguration;
import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.com.sweb.requests.parentalcontrol.ParentalControlUpdateMemberResource.ParentalControlRole;
import se.pridatro.market.v2.model.errorhandler.EmptyHandler;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * The members of the user's family (parental control) with their time limits and usage, fetched
 * from the backend, and the member playing on this device now, kept on the device.
 */
public class ParentalControlListMembersSource {

    private static final String PREFERENCES = "ParentalControlListMembersSource";
    private static final String CURRENT_USER_ID = "currentUserId";

    /** The members last fetched, shared by all instances; null until the first fetch. */
    private static volatile List<Member> cachedMembers;

    /**
     * The backend resource listing the family's members.
     */
    public static class ParentalControlListMembersResource extends SwebResource<ListMembersReq, ListMembersResp> {
        public ParentalControlListMembersResource() {
            super(ListMembersReq.class, ListMembersResp.class);
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("ParentalControlListMembersReq")
    public static class ListMembersReq {
        public ListMembersReq() {
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("ParentalControlListMembersResp")
    public static class ListMembersResp {
        public List<Member> members;

        public ListMembersResp() {
        }
    }

    /**
     * A member of the family: role, play-time rules per weekday and the play time used per day.
     */
    public static class Member {
        public String memberId;
        public String displayName;
        public ParentalControlRole role;
        public List<TimeLimitRule> timeLimitsPerDay;
        public List<DayUsage> usage;

        public String getMemberId() {
            return memberId;
        }

        public ParentalControlRole getRole() {
            return role;
        }

        public List<TimeLimitRule> getTimeLimitsPerDay() {
            return timeLimitsPerDay;
        }

        public List<DayUsage> getUsage() {
            return usage;
        }
    }

    /**
     * What a member may play on one weekday: in which time of day, and how long in total.
     */
    public static class TimeLimitRule {
        /** java.util.Calendar day of week, e.g. Calendar.MONDAY. */
        public int dayOfWeek;
        /** Start of the allowed time, in minutes after midnight. */
        public int startMinuteOfDay;
        /** End of the allowed time, in minutes after midnight. */
        public int endMinuteOfDay;
        /** Seconds of play allowed on the day. */
        public long totalPlayTimePerDay;

        public int getDayOfWeek() {
            return dayOfWeek;
        }

        public int getStartMinuteOfDay() {
            return startMinuteOfDay;
        }

        public int getEndMinuteOfDay() {
            return endMinuteOfDay;
        }

        public long getTotalPlayTimePerDay() {
            return totalPlayTimePerDay;
        }
    }

    /**
     * The play time a member has used on one day, as the backend counted it.
     */
    public static class DayUsage {
        /** The day, as yyyy-MM-dd. */
        public String date;
        /** Seconds played on the day. */
        public long duration;

        public String getDate() {
            return date;
        }

        public long getDuration() {
            return duration;
        }
    }

    private final Context context;
    private final ServiceProvider serviceProvider = new ServiceProvider();
    private boolean forceFetch;

    @Inject
    public ParentalControlListMembersSource(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The member id of who plays on this device now, or null when no member was picked.
     */
    public static String getCurrentUserId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(CURRENT_USER_ID, null);
    }

    /**
     * Stores who plays on this device now (picked on the pick-player screen).
     */
    public static void setCurrentUserId(Context context, String memberId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(CURRENT_USER_ID, memberId).apply();
    }

    public String getCurrentUserId() {
        return getCurrentUserId(context);
    }

    /**
     * true makes the next reads fetch the members anew instead of using the ones fetched before.
     */
    public ParentalControlListMembersSource setForceFetch(boolean forceFetch) {
        this.forceFetch = forceFetch;
        return this;
    }

    /**
     * Drops the members kept, so the next read fetches them with the usage counted since.
     */
    public static void forgetMembers() {
        cachedMembers = null;
    }

    /**
     * Emits the family's members once.
     */
    public Observable<List<Member>> getMembers() {
        return Observable.defer(() -> {
            List<Member> members = cachedMembers;
            if (members != null && !forceFetch) {
                return Observable.just(members);
            }
            return serviceProvider.performRequest(ParentalControlListMembersResource.class, new ListMembersReq(),
                    new EmptyHandler(), new SwebConfiguration(context))
                    .map(response -> {
                        List<Member> fetched = response.members != null ? response.members : new ArrayList<Member>();
                        cachedMembers = fetched;
                        return fetched;
                    });
        });
    }

    /**
     * Emits the member playing on this device now; completes empty when no member was picked or
     * the family has no member with that id.
     */
    public Observable<Member> getCurrentUser() {
        return getMembers().flatMap(members -> {
            String currentUserId = getCurrentUserId();
            for (Member member : members) {
                if (member != null && currentUserId != null && currentUserId.equals(member.memberId)) {
                    return Observable.just(member);
                }
            }
            return Observable.<Member>empty();
        });
    }
}
