/*
 * report works once per call. It checks the global config, drains Dispatcher and builds one JSON
 * body holding the device info and an array of event JSON, then posts it through HttpRequest. The
 * callback logs the outcome and, on failure, puts the drained events back into Dispatcher.
 */
package com.tornerel.ads.core.internal.tracker;

import android.content.Context;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adconfig.ServerConfig;
import com.tornerel.ads.core.internal.config.ConfigManager;
import com.tornerel.ads.core.internal.dispatch.Dispatcher;
import com.tornerel.ads.core.internal.network.http.HttpRequest;
import com.tornerel.ads.core.internal.report.ReportData;
import com.tornerel.ads.core.internal.report.ReportHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the tracked events, with the device info, to the global config's event address while its
 * event_report is on; events that can't be sent wait for the next report.
 */
public class TrackingReporter {
    private static final String TAG = "TrackingReporter";
    private static final TrackingReporter instance = new TrackingReporter();

    private TrackingReporter() {
    }

    public static TrackingReporter getInstance() {
        return instance;
    }

    public void report() {
        Context context = TorneRelAds.getDefault().getContext();
        ServerConfig config = ConfigManager.getInstance().getGlobalConfig(context);
        // Checked before draining, so while event_report is off, events keep building up in
        // Dispatcher rather than being dropped.
        if (!config.isEventReport()) {
            return;
        }
        // takeAll empties Dispatcher, so a second report call does not pick up events the first
        // one took unless that send fails. An empty queue sends no request.
        final List<ReportData> events = Dispatcher.getInstance().takeAll();
        if (events.isEmpty()) {
            return;
        }
        try {
            JSONArray eventArray = new JSONArray();
            for (ReportData event : events) {
                eventArray.put(ReportHelper.getEventJson(context, event));
            }
            // Body shape: {"device": {...}, "events": [{...}, ...]}, with one array entry per
            // event, in the order taken.
            JSONObject body = new JSONObject();
            body.put("device", ReportHelper.getDeviceInfoJson(context));
            body.put("events", eventArray);
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            HttpRequest.post(config.getEventUrl(), headers, body.toString(), 15, new HttpRequest.HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtil.d(TAG, "Reported " + events.size() + " events");
                }

                @Override
                public void onFail(int statusCode) {
                    LogUtil.d(TAG, "Report failed: " + statusCode);
                    // Re-dispatched events go after any recorded since the take, so the next
                    // report sends them in a later position.
                    for (ReportData event : events) {
                        Dispatcher.getInstance().dispatch(event);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
