package se.pridatro.market.v2.util.parentalcontrol;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import se.pridatro.market.v2.model.sources.ParentalControlListMembersSource.DayUsage;
import se.pridatro.market.v2.model.sources.ParentalControlListMembersSource.Member;
import se.pridatro.market.v2.model.sources.ParentalControlListMembersSource.TimeLimitRule;

/**
 * Reads a family member's parental-control rules for today (device time): the time of day the
 * member may play, the play time allowed and the play time the backend counted. A day without a
 * rule has no limit.
 */
public class ParentalControlMemberManager {

    private static final int MINUTES_PER_DAY = 24 * 60;

    public ParentalControlMemberManager() {
    }

    /**
     * True when now lies within today's allowed time of day (start inclusive, end exclusive).
     */
    public boolean isUserPlayingWithinAcceptableTimeSlot(Member member) {
        TimeLimitRule rule = getTodaysTimeLimitRule(member.getTimeLimitsPerDay());
        Calendar now = Calendar.getInstance();
        int minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minuteOfDay >= rule.getStartMinuteOfDay() && minuteOfDay < rule.getEndMinuteOfDay();
    }

    /**
     * The rule for today's weekday; without one, a rule allowing the whole day without limit.
     */
    public TimeLimitRule getTodaysTimeLimitRule(List<TimeLimitRule> timeLimitsPerDay) {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (timeLimitsPerDay != null) {
            for (TimeLimitRule rule : timeLimitsPerDay) {
                if (rule != null && rule.getDayOfWeek() == today) {
                    return rule;
                }
            }
        }
        TimeLimitRule unlimited = new TimeLimitRule();
        unlimited.dayOfWeek = today;
        unlimited.startMinuteOfDay = 0;
        unlimited.endMinuteOfDay = MINUTES_PER_DAY;
        unlimited.totalPlayTimePerDay = Long.MAX_VALUE;
        return unlimited;
    }

    /**
     * Today's usage; without an entry for today, a usage of 0 seconds.
     */
    public DayUsage getTodaysUsage(List<DayUsage> usage) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        if (usage != null) {
            for (DayUsage day : usage) {
                if (day != null && today.equals(day.getDate())) {
                    return day;
                }
            }
        }
        DayUsage none = new DayUsage();
        none.date = today;
        none.duration = 0;
        return none;
    }
}
