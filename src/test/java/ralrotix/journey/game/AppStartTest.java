/*
 * Starts the app through StandIn and waits for the SDK to write adsdk_hidden_global.txt. It then
 * checks that the SDK is initialised with the journey-demo-app id and that the global config's
 * host URL is the StandIn server's URL. The printed lines leave a readable trace of the start in
 * the test output.
 */
package ralrotix.journey.game;

import android.content.Context;

import com.tornerel.ads.StandIn;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.internal.config.ConfigManager;
import com.tornerel.ads.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start, as the README runs it: the launcher initialises the SDK against the stand-in
 * server, which hands it the global config.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherInitialisesSdkWithGlobalConfig() throws Exception {
        StandInServer server = StandIn.server();
        Context context = RuntimeEnvironment.getApplication();
        // The test treats this file's appearance as the end of start-up, once the global config
        // has been received.
        final File cached = new File(context.getFilesDir(), "adsdk_hidden_global.txt");

        StandIn.startApp();
        StandIn.await(cached::exists);

        String host = ConfigManager.getInstance().getGlobalConfig(context).getHostUrl();
        // Printed before the assertions, so the state shows in the output even when an assertion
        // fails.
        System.out.println("SDK inited: " + TorneRelAds.getDefault().isInited());
        System.out.println("Config host list fetched from the stand-in server: " + host);
        assertTrue(TorneRelAds.getDefault().isInited());
        assertEquals("journey-demo-app", TorneRelAds.getDefault().getAppId());
        // The host in the config must point back at the server that served it.
        assertEquals(server.getUrl(), host);
    }
}
