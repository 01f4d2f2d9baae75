package se.pridatro.market.v2.com.logging;

/**
 * How serious a log message is, from VERBOSE to CRITICAL; mirrors the Logger levels.
 */
public enum Severity {
    VERBOSE, DEBUG, INFO, WARNING, ERROR, CRITICAL
}
