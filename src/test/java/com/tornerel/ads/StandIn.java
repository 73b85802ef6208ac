package com.tornerel.ads;

import android.app.Activity;
import android.os.Looper;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.internal.dispatch.Dispatcher;
import com.tornerel.ads.core.internal.loader.BaseAdLoader;
import com.tornerel.ads.core.internal.report.ReportData;
import com.tornerel.ads.exchange.ip.IpHelper;
import com.tornerel.ads.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import ralrotix.journey.game.MainActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server, started once for the test run, the app's start, and waiting for the SDK's
 * threads.
 */
public final class StandIn {
    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
        TorneRelAds.setTestServer(server.getUrl());
        IpHelper.setIpServer(server.getUrl() + "ip");
        return server;
    }

    /**
     * Starts the app against the stand-in server, as its launcher does; the controller drives it on.
     */
    public static ActivityController<MainActivity> startAppController() throws Exception {
        server();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Starts the app against the stand-in server and returns its Activity.
     */
    public static Activity startApp() throws Exception {
        return startAppController().get();
    }

    /**
     * Loads the unit into the listener and waits for the first event. Setters the load needs (layout,
     * container, cache count) go on the loader before.
     */
    public static <L extends BaseAdLoader<?>> L load(L loader, String adUnitId, RecordingListener listener)
            throws Exception {
        return load(loader, adUnitId, listener, () -> !listener.events.isEmpty());
    }

    /**
     * Loads the unit into the listener and waits until the condition holds.
     */
    public static <L extends BaseAdLoader<?>> L load(L loader, String adUnitId, RecordingListener listener,
            Callable<Boolean> until) throws Exception {
        loader.setAdUnitId(adUnitId);
        loader.setAdListener(listener);
        loader.loadAd();
        await(until);
        return loader;
    }

    /**
     * Takes the SDK's queued reports; true if one of them is an ad_call_show.
     */
    public static boolean hasCallShow() {
        for (ReportData event : Dispatcher.getInstance().takeAll()) {
            if ("ad_call_show".equals(event.getEventType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Idles the main looper until the condition holds, failing after ten seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
