/*
 * Checks the SDK's entry object with the Application as context: an empty app id is refused,
 * release clears queued reports and cached files, runnables can be posted to the main or the other
 * queue and cancelled, and no Activity is known when the SDK was started with the Application.
 * Before each test, StandIn.server() starts the test server and the SDK is initialised with a
 * fixed app id.
 */
package com.tornerel.ads.core.api;

import android.content.Context;
import android.os.Looper;

import com.tornerel.ads.StandIn;
import com.tornerel.ads.core.api.TorneRelAdsConfiguration.TorneRelAdsRuntimeException;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.internal.dispatch.Dispatcher;
import com.tornerel.ads.core.internal.framework.IFramework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TorneRelAdsTest {
    private Context context;
    private IFramework sdk;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        context = RuntimeEnvironment.getApplication();
        sdk = TorneRelAds.getDefault();
        // Initialised with the Application, not an Activity, which is why getActivity returns null
        // in the last test.
        sdk.initialize(context, new TorneRelAdsConfiguration.Builder(context).appId("journey-demo-app").build());
    }

    @Test(expected = TorneRelAdsRuntimeException.class)
    public void emptyAppIdIsRefused() {
        new TorneRelAdsConfiguration.Builder(context).appId("").build();
    }

    @Test
    public void releaseClearsDispatcherImageCacheAndLocalStorage() throws Exception {
        // Tracks one event first, so the empty dispatcher checked after release shows that release
        // cleared it.
        TorneRelAdsTracker.getInstance().trackAdUnitClosed(null);
        File stored = new File(context.getCacheDir(), "local_storage/creative.bin");
        File image = new File(context.getCacheDir(), "image_cache/icon.png");
        // Only the image folder is created here; createNewFile for stored needs local_storage to
        // exist already, or it throws.
        image.getParentFile().mkdirs();
        assertTrue(stored.createNewFile() && image.createNewFile());

        sdk.release();

        assertTrue(Dispatcher.getInstance().takeAll().isEmpty());
        assertFalse(stored.exists());
        assertFalse(image.exists());
    }

    @Test
    public void postMessageRunsOnBothQueuesAndRemoveMessageCancels() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        final AtomicBoolean ranOnMainThread = new AtomicBoolean();
        final AtomicBoolean cancelledRan = new AtomicBoolean();
        Runnable cancelled = () -> cancelledRan.set(true);

        // true posts to the main looper, as the Looper.myLooper check confirms, and false to the
        // other queue; this one and the next use -1 as the delay argument.
        sdk.postMessage(() -> ranOnMainThread.set(Looper.myLooper() == Looper.getMainLooper()), true, -1);
        sdk.postMessage(ran::countDown, false, -1);
        // The same runnable goes on both queues with a 300 ms delay, so removeMessage has to
        // cancel it on each.
        sdk.postMessage(cancelled, true, 300);
        sdk.postMessage(cancelled, false, 300);
        sdk.removeMessage(cancelled);

        // The runnable posted with false runs without idling the main looper, so the latch alone
        // detects it.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Sleeping real time covers the other queue, and idling the paused main looper for 600 ms
        // covers the main one, both past the 300 ms delay.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ranOnMainThread.get());
        assertFalse(cancelledRan.get());
    }

    @Test
    public void getActivityIsNullWhenInitializedWithTheApplication() {
        assertNull(sdk.getActivity());
    }
}
