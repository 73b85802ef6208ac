/*
 * Shows an ad view full screen. show stores the view and the close listener in static fields, then
 * starts this activity in a new task. onCreate moves both into the instance and clears the
 * statics, and onDestroy tells the listener. showNative and showBanner differ only in name. The
 * statics hold a single pending view, so a second show before the activity is created replaces the
 * first view and listener.
 */
package com.tornerel.ads.core.api.ad.mixfull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.mediations.R;

/**
 * Shows a native, feed or banner ad's view full screen with a close button, at once or after a
 * short delay; closing tells the listener.
 */
public class MixFullAdActivity extends Activity {
    private static final String TAG = "MixFullAdActivity";
    private static final String EXTRA_SHOW_CLOSE_IMMEDIATELY = "show_close_immediately";
    /**
     * Milliseconds the close button stays hidden when the caller asked not to show it at once.
     */
    private static final long CLOSE_BUTTON_DELAY = 3000;

    /**
     * A View can't travel in an Intent, so the ad to show waits here until the activity takes it.
     */
    private static View sAdView;
    private static MixFullAdCloseListener sCloseListener;
    /**
     * Copied from sCloseListener in onCreate, so a later show that overwrites the static does not
     * change which listener this screen tells.
     */
    private MixFullAdCloseListener closeListener;

    public static void showNative(Context context, View adView, ILineItem lineItem,
                                  boolean showCloseBtnImmediately, MixFullAdCloseListener listener) {
        show(context, adView, lineItem, showCloseBtnImmediately, listener);
    }

    public static void showBanner(Context context, View adView, ILineItem lineItem,
                                  boolean showCloseBtnImmediately, MixFullAdCloseListener listener) {
        show(context, adView, lineItem, showCloseBtnImmediately, listener);
    }

    private static void show(Context context, View adView, ILineItem lineItem,
                             boolean showCloseBtnImmediately, MixFullAdCloseListener listener) {
        // lineItem is used only for this log line and may be null.
        LogUtil.d(TAG, "show: " + (lineItem != null ? lineItem.getName() : null));
        sAdView = adView;
        sCloseListener = listener;
        Intent intent = new Intent(context, MixFullAdActivity.class);
        intent.putExtra(EXTRA_SHOW_CLOSE_IMMEDIATELY, showCloseBtnImmediately);
        // Needed because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.tornerel_ads_activity_mixfullad, null);
        // The view goes in at index 0, so the layout's own children, such as the close button, are
        // drawn over it. It is centered at full width. With no pending view, the screen shows only
        // the layout.
        if (sAdView != null) {
            root.addView(sAdView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        closeListener = sCloseListener;
        // Clearing the statics ends their hold on the view and lets the next show start fresh. An
        // activity recreated by the system finds them null, so it shows no ad and calls no
        // listener.
        sAdView = null;
        sCloseListener = null;
        setContentView(root);

        final View closeButton = findViewById(R.id.tornerel_ads_native_mixfull_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra defaults to true, so an intent without it shows the button at once.
        if (!getIntent().getBooleanExtra(EXTRA_SHOW_CLOSE_IMMEDIATELY, true)) {
            closeButton.setVisibility(View.GONE);
            closeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }, CLOSE_BUTTON_DELAY);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onClose fires on any destroy, whether from the button, back, or the system.
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public interface MixFullAdCloseListener {
        void onClose();
    }
}
