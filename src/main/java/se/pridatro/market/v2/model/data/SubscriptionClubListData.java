package se.pridatro.market.v2.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's standing in each subscription club, as the backend reports it.
 */
public class SubscriptionClubListData {

    public enum SubscriptionClubStatus {
        SUBSCRIBED,
        NOT_SUBSCRIBED
    }

    /**
     * All clubs of the store with the user's status in each.
     */
    public static class SubscriptionClubList {

        public List<SubscriptionClubData> subscriptionClubs = new ArrayList<>();

        /**
         * The first club the user is subscribed to, else the first club, else null.
         */
        public SubscriptionClubData getSubscribedClubOrFirst() {
            SubscriptionClubData subscribed = getFirstSubscribedClub();
            if (subscribed != null) {
                return subscribed;
            }
            return subscriptionClubs != null && !subscriptionClubs.isEmpty() ? subscriptionClubs.get(0) : null;
        }

        public boolean isSubscribedToAnyClub() {
            return getFirstSubscribedClub() != null;
        }

        /**
         * The first club with status SUBSCRIBED, or null.
         */
        public SubscriptionClubData getFirstSubscribedClub() {
            if (subscriptionClubs == null) {
                return null;
            }
            for (SubscriptionClubData club : subscriptionClubs) {
                if (club != null && club.status == SubscriptionClubStatus.SUBSCRIBED) {
                    return club;
                }
            }
            return null;
        }
    }

    /**
     * One club and the user's status in it.
     */
    public static class SubscriptionClubData {

        public enum Eligibility {
            MEMBER,
            CANCELLED_AND_STILL_ELIGIBLE,
            NOT_A_MEMBER
        }

        public String club;

        public SubscriptionClubStatus status;

        /** Set when the user has cancelled; the club can still be played until the period ends. */
        public Boolean subscriptionCancelled;

        public Eligibility eligibility;
    }
}
