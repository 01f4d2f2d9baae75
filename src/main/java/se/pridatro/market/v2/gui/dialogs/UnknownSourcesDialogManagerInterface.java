package se.pridatro.market.v2.gui.dialogs;

import android.app.PendingIntent;

/**
 * Asks the user to allow installing from unknown sources, and sends the retry intent once that
 * is allowed.
 */
public interface UnknownSourcesDialogManagerInterface {
    void show(PendingIntent retryIntent);
}
