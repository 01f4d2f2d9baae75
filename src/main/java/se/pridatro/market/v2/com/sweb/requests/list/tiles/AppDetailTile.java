package se.pridatro.market.v2.com.sweb.requests.list.tiles;

import java.util.List;

import se.pridatro.market.v2.com.sweb.requests.list.enums.ClientPlatform;

/**
 * An app with the details its own page shows: description, size, screenshots, what it needs
 * to run, and the comments sent for it.
 */
public class AppDetailTile extends AppTile {
    public String description;
    public String developer;
    public String versionName;
    /** Size of the download in bytes. */
    public Long fileSize;
    public PackageNeeds packageNeeds;
    public List<String> screenshotUris;
    public List<Comment> comments;

    public AppDetailTile() {
    }

    /**
     * What the app needs to run.
     */
    public static class PackageNeeds {
        public ClientPlatform clientPlatform;
        public Integer minSdkVersion;

        public PackageNeeds() {
        }
    }

    /**
     * A comment sent for the app; rating in tenths of a star.
     */
    public static class Comment {
        public String nickName;
        public String comment;
        public String language;
        public Integer rating;
        public Long timestamp;

        public Comment() {
        }
    }
}
