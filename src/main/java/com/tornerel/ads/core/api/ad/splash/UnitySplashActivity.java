package com.tornerel.ads.core.api.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.internal.adconfig.AdUnit;
import com.tornerel.ads.core.internal.loader.SplashManager;
import com.tornerel.ads.mediations.R;

/**
 * The splash screen for the Unity game engine: the app's layout is shown while the splash of the
 * same ad unit loads into it; the splash takes its place once loaded, and the screen closes when
 * the splash closes or fails to load.
 */
public class UnitySplashActivity extends Activity {
    private static final String EXTRA_AD_UNIT_ID = "ad_unit_id";
    private static final String EXTRA_LAYOUT_ID = "layout_id";

    private SplashManager splashManager;

    public static void start(Context context, AdUnit adUnit, int layoutId) {
        Intent intent = new Intent(context, UnitySplashActivity.class);
        intent.putExtra(EXTRA_AD_UNIT_ID, adUnit.getAdUnitId());
        intent.putExtra(EXTRA_LAYOUT_ID, layoutId);
        // Lets start be called with a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tornerel_ads_activity_unity_splash);
        ViewGroup container = findViewById(R.id.layout_container);
        getLayoutInflater().inflate(getIntent().getIntExtra(EXTRA_LAYOUT_ID, 0), container);

        splashManager = new SplashManager(this);
        splashManager.setAdUnitId(getIntent().getStringExtra(EXTRA_AD_UNIT_ID));
        splashManager.setContainer(container);
        splashManager.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                finish();
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                finish();
            }
        });
        splashManager.loadAd();
    }

    @Override
    protected void onDestroy() {
        splashManager.destroy();
        super.onDestroy();
    }
}
