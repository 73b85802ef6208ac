/*
 * Initialises the ad SDK as the launcher Activity is created, passing the Activity itself as
 * context.
 */
package ralrotix.journey.game;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.TorneRelAdsConfiguration;

/**
 * The app's launcher: starts the ad SDK with the app id from the manifest's meta-data.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TorneRelAds.getDefault().initialize(this, new TorneRelAdsConfiguration.Builder(this)
                .appId(readAppId()).build());
    }

    private String readAppId() {
        try {
            // Reads the application's manifest meta-data; if the tornerel_ads_app_id key is
            // absent, getString gives null.
            return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("tornerel_ads_app_id");
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown own package yields a null app id, which is passed to the configuration
            // builder as it is.
            return null;
        }
    }
}
