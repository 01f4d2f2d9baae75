package se.pridatro.market.v2.util;

import android.content.Context;
import android.support.annotation.StringRes;

/**
 * String helpers that do not throw.
 */
public class StringUtils {

    /**
     * The formatted string; when the arguments do not fit the format, the string unformatted;
     * when the resource is missing, "".
     */
    public static String safeLoadString(Context context, @StringRes int res, Object... formatArgs) {
        try {
            return context.getString(res, formatArgs);
        } catch (java.util.IllegalFormatException e) {
            try {
                return context.getString(res);
            } catch (RuntimeException notFound) {
                return "";
            }
        } catch (RuntimeException notFound) {
            return "";
        }
    }

    /**
     * The number in {@code s}, or {@code defaultValue} when s is null or not an int.
     */
    public static int parseIntSafe(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
