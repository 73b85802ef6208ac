/*
 * Runs ConfigManager's global config request against the test server and checks its request log,
 * cache file and shared preferences. After initialisation has fetched and cached the global
 * config, a request within the refresh interval is answered from the cache; an unknown app id gets
 * no config; and with preferences cleared and no network the file on disk is still used. Global
 * requests are counted by server paths starting with /v2/ska/skc/. A last test compares
 * AdUnit.equals on JSON with missing fields.
 */
package com.tornerel.ads.core.internal.config;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tornerel.ads.StandIn;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.TorneRelAdsConfiguration;
import com.tornerel.ads.core.internal.adconfig.AdUnit;
import com.tornerel.ads.core.internal.adconfig.ServerConfig;
import com.tornerel.ads.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The global config's cache, failure and offline rules, and when an ad unit's config counts as
 * changed.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each test initialises the SDK again, with its own app id, against the one server StandIn
     * keeps for the run.
     */
    private StandInServer start(String appId) throws Exception {
        StandInServer server = StandIn.server();
        TorneRelAds.getDefault().initialize(context, new TorneRelAdsConfiguration.Builder(context).appId(appId).build());
        return server;
    }

    /**
     * The tests that call this make no config request of their own before it, so the file and time
     * it waits for come from initialisation.
     */
    private void awaitCachedGlobal() throws Exception {
        File cached = new File(context.getFilesDir(), "adsdk_hidden_global.txt");
        // The request time is saved just after the file is written.
        StandIn.await(() -> cached.exists() && context.getSharedPreferences("shared_pref_adsdk_hidden_config",
                Context.MODE_PRIVATE).contains("adglobal_request_time"));
    }

    /**
     * The test thread blocks on a latch without idling the looper, so the callback has to arrive
     * from another thread or during requestGlobal itself, and within 10 seconds.
     */
    private ServerConfig requestGlobal() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<ServerConfig> result = new AtomicReference<>();
        ConfigManager.getInstance().requestGlobal(context, config -> {
            result.set(config);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Null when the request finishes without a config.
        return result.get();
    }

    private static long globalRequests(StandInServer server) {
        return server.getRequests().stream().filter(r -> r.startsWith("/v2/ska/skc/")).count();
    }

    @Test
    public void cachedConfigIsUsedWithinRefreshInterval() throws Exception {
        StandInServer server = start("journey-demo-app");
        awaitCachedGlobal();
        // Counted only once the cache exists, so any request made by requestGlobal would raise the
        // count.
        long before = globalRequests(server);

        ServerConfig config = requestGlobal();

        // The cached host URL equals the test server's URL, so the config came from that server's
        // earlier answer.
        assertEquals(server.getUrl(), config.getHostUrl());
        assertEquals(before, globalRequests(server));
    }

    @Test
    public void refusedRequestFinishesWithoutConfig() throws Exception {
        StandInServer server = start("unknown-app");

        assertNull(requestGlobal());
        // The query must carry the app id followed by version 1.0, and the trailing & shows more
        // parameters follow.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("app_id=unknown-app&app_ver=1.0&")));
    }

    @Test
    public void offlineExpiredConfigIsUsedWithoutRequest() throws Exception {
        StandInServer server = start("journey-demo-app");
        awaitCachedGlobal();
        // Clearing the preferences removes adglobal_request_time, so the cached config no longer
        // counts as fresh; only the file is left.
        context.getSharedPreferences("shared_pref_adsdk_hidden_config", Context.MODE_PRIVATE).edit().clear().commit();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the expired file must be returned without a new request to the
        // server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        long before = globalRequests(server);

        assertNotNull(requestGlobal());
        assertEquals(before, globalRequests(server));
    }

    @Test
    public void adUnitsWithMissingFieldsEqualOnlyTheirLikes() throws Exception {
        // One line item with a mediation id and network id, reused below with and without
        // ad_property.
        String lineItems = "\"line_items\":[{\"med_id\":\"m\",\"network\":{\"id\":1}}]";
        JSONObject partial = new JSONObject("{\"ad_property\":{\"ad_id\":\"u\"}," + lineItems + "}");
        // Two units parsed from the same partial JSON must be equal even with fields missing.
        assertEquals(AdUnit.fromJson(partial), AdUnit.fromJson(partial));
        // Without ad_property there is no mediation to compare.
        assertFalse(AdUnit.fromJson(new JSONObject("{}")).equals(AdUnit.fromJson(new JSONObject("{" + lineItems + "}"))));
    }
}
