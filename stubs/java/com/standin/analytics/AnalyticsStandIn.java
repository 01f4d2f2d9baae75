package com.standin.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the Google Analytics client library, which cannot be had in this build. It sends
 * nothing anywhere: every hit handed to it is kept in memory, in the order received, so a run can
 * read the hits back with getHits().
 */
public final class AnalyticsStandIn {

    private static final List<Map<String, String>> hits = new ArrayList<>();

    private AnalyticsStandIn() {
    }

    /**
     * Records one hit; the map is copied, so later changes by the caller do not alter it.
     */
    public static synchronized void send(Map<String, String> hit) {
        hits.add(Collections.unmodifiableMap(new LinkedHashMap<>(hit)));
    }

    /**
     * All hits recorded since the start of the process or the last clear(), oldest first.
     */
    public static synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }

    public static synchronized void clear() {
        hits.clear();
    }
}
