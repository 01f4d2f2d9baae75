package se.pridatro.market.v2.model.data;

/**
 * A comment and rating the user wrote for one app, kept on the device so the dialog can show it
 * again.
 */
public class CommentData {

    /** When the comment was written, in milliseconds since the epoch. */
    public long timestamp;

    /** Stars, as shown on the rating bar. */
    public float rating;

    /** The comment text; null when only a rating was given. */
    public String comment;

    public CommentData(long timestampMillis, float rating, String comment) {
        this.timestamp = timestampMillis;
        this.rating = rating;
        this.comment = comment;
    }
}
