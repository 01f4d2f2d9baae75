package se.pridatro.market.v2.gui.dialogs;

/**
 * A step in the life of a dialog fragment, as sent through DialogObservable.
 */
public enum DialogEvent {
    ON_CREATE, ON_RESUME, ON_PAUSE, ON_DESTROY, ON_DISMISS, ON_POSITIVE, ON_NEGATIVE
}
