package se.pridatro.market.v2.model.data.event;

import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * Event queued when a game is resumed: which club the user plays under and which package was
 * started.
 */
@AdvancedTypeAdapterFactory.SerializedAsWrapped("WpkStartData")
public class WpkStartData {

    public String club;

    public String packageName;

    /** When the game was started, in milliseconds since the epoch. */
    public long timestamp;

    public WpkStartData(String club, String packageName) {
        this.club = club;
        this.packageName = packageName;
        this.timestamp = System.currentTimeMillis();
    }
}
