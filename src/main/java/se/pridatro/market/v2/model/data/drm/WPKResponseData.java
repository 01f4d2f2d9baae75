package se.pridatro.market.v2.model.data.drm;

/**
 * Outcome of a DRM check for an app: whether it may be used, and what the app should do next.
 */
public class WPKResponseData {

    public enum Primary {
        USAGE_ALLOWED,
        USAGE_DISALLOWED,
        UNKNOWN_FAILURE
    }

    public enum Secondary {
        OK,
        CONNECT_TO_INTERNET,
        CHECK_AGAIN
    }

    public Primary primary;

    public Secondary secondary;

    public WPKResponseData() {
    }

    public WPKResponseData(Primary primary, Secondary secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
