/*
 * Shows a cached HtmlAdView full screen with a close button. start passes only the markup, and
 * onCreate uses it as the key to take the view out of HtmlAdCache. The view must be put in the
 * cache before start, or the activity finishes at once. Display is reported once the layout is
 * set, and close and WebView teardown happen in onDestroy.
 */
package com.tornerel.ads.exchange.inner.interstitial.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tornerel.ads.exchange.R;
import com.tornerel.ads.exchange.inner.AdType;

/**
 * Shows the HtmlAdView that HtmlAdCache holds for the markup, full screen, with a close button.
 */
public class InterstitialActivity extends Activity {
    private HtmlAdView adView;

    /**
     * adType is not put in the intent; only the markup travels to onCreate.
     */
    public static void start(Context context, String markup, AdType adType) {
        Intent intent = new Intent(context, InterstitialActivity.class);
        intent.putExtra("markup", markup);
        // Needed when context is not an Activity, such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the view means a second start with the same markup finds nothing and closes.
        adView = HtmlAdCache.getInstance().remove(getIntent().getStringExtra("markup"));
        if (adView == null) {
            // onDestroy still runs after this, with adView null.
            finish();
            return;
        }
        FrameLayout layout = new FrameLayout(this);
        layout.addView(adView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView closeButton = new ImageView(this);
        closeButton.setId(R.id.choc_close_ads);
        closeButton.setImageResource(R.drawable.ic_tornerel_ads_exchange_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 32 dp converted to pixels, for example 64 px at density 2.0.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        layout.addView(closeButton, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        setContentView(layout);
        // Reported only after setContentView, so listeners hear it once the ad is on screen.
        adView.notifyShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips the close report when onCreate found no view.
        if (adView != null) {
            adView.notifyClosed();
            adView.destroy();
        }
    }
}
