/*
 * Collects tracked events in one shared in-memory list. dispatch appends under the instance lock,
 * and takeAll copies and clears under that same lock, so each event is handed out by exactly one
 * take.
 */
package com.tornerel.ads.core.internal.dispatch;

import com.tornerel.ads.core.internal.report.ReportData;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the tracked events until TrackingReporter takes them to send.
 */
public class Dispatcher {
    private static final Dispatcher instance = new Dispatcher();
    private final List<ReportData> events = new ArrayList<>();

    private Dispatcher() {
    }

    public static Dispatcher getInstance() {
        return instance;
    }

    public synchronized void dispatch(ReportData event) {
        events.add(event);
    }

    public synchronized List<ReportData> takeAll() {
        List<ReportData> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    /**
     * Drops every pending event without sending it.
     */
    public void release() {
        takeAll();
    }
}
