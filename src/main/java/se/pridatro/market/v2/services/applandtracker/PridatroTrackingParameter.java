/*
 * Pairs one tracker parameter key with its string value, both fixed at construction.
 */
package se.pridatro.market.v2.services.applandtracker;

public class PridatroTrackingParameter {
    private final PridatroTrackerParameterName name;
    private final String value;

    public PridatroTrackingParameter(PridatroTrackerParameterName paramName, String value) {
        this.name = paramName;
        this.value = value;
    }

    /**
     * A null value reads back as an empty string, while a null name is returned unchanged.
     */
    public String getValue() {
        return value == null ? "" : value;
    }

    public PridatroTrackerParameterName getName() {
        return name;
    }
}
