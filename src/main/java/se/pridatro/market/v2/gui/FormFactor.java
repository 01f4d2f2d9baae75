package se.pridatro.market.v2.gui;

import android.content.res.Configuration;

/**
 * The kind of device a component is shown on; tile factories may pick their tiles by it.
 */
public enum FormFactor {
    PHONE,
    TABLET,
    TV;

    /**
     * TV for a television UI mode, TABLET from a smallest width of 600dp, otherwise PHONE.
     */
    public static FormFactor of(Configuration configuration) {
        if ((configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            return TV;
        }
        if (configuration.smallestScreenWidthDp >= 600) {
            return TABLET;
        }
        return PHONE;
    }
}
