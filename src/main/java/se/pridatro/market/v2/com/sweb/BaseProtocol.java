package se.pridatro.market.v2.com.sweb;

/**
 * The URL scheme the backend is reached with.
 */
public class BaseProtocol {
    /**
     * "https" for the setting value "true", else "http". Settings are strings, hence the String
     * parameter.
     */
    public static String getProtocolOfBoolean(String flag) {
        return Boolean.parseBoolean(flag) ? "https" : "http";
    }
}
