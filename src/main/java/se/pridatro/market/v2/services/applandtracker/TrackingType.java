package se.pridatro.market.v2.services.applandtracker;

/**
 * Kind of a tracked hit. The names are stored by PridatroTracker when it queues events, so they
 * must not change.
 */
public enum TrackingType {
    SCREENVIEW,
    GAMEVIEW,
    EVENT
}
