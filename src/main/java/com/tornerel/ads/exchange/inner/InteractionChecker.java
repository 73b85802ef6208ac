/*
 * Watches an ad container until it is actually on screen with the device awake and unlocked, then
 * reports an impression to a listener. startCheck adds a zero-size CheckView probe to the
 * container. The probe's window-visibility callbacks start or stop a main-looper polling loop run
 * by CheckHandler. Each tick tests attachment, visibility, alpha, screen position and screen/lock
 * state, and re-posts itself one second later until the test passes. It then calls onImpression
 * with true the first time after startCheck and with false on later passes. setClickListeners
 * separately attaches one click listener across whole view trees.
 */
package com.tornerel.ads.exchange.inner;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.ads.exchange.ImpressionListener;
import com.tornerel.ads.exchange.util.ExchangeLogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class InteractionChecker {
    private final String TAG = "InteractionChecker";
    private ViewGroup adContainer;
    private Context context;
    /**
     * Created once in the constructor; the handler holds only a weak reference back to this
     * checker, so queued messages do not keep the checker strongly reachable.
     */
    private Handler handler;
    private boolean paused;
    /**
     * Reset by startCheck; the first passing check sets it and reports onImpression(true), while
     * later passes report false.
     */
    private boolean impressed;
    private ImpressionListener impressionListener;

    public InteractionChecker(Context context) {
        this.context = context;
        handler = new CheckHandler(this);
    }

    public void startCheck(ViewGroup adContainer, ImpressionListener listener) {
        if (adContainer == null || listener == null) return;
        // Clearing the flag lets a newly started container report onImpression(true) again on its
        // first passing check.
        impressed = false;
        this.adContainer = adContainer;
        this.impressionListener = listener;
        CheckView checkView = new CheckView(adContainer.getContext(), new VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.VISIBLE) {
                    if (handler != null) {
                        // Removing pending messages before posting keeps a single outstanding
                        // check instead of stacking one per VISIBLE callback; the first check runs
                        // 1000 ms after the window becomes visible.
                        handler.removeMessages(4096);
                        handler.sendEmptyMessageDelayed(4096, 1000);
                        ExchangeLogUtil.log(TAG, "window is visible, resume check ad imp");
                    }
                } else if (visibility == View.GONE) {
                    if (handler != null) {
                        handler.removeMessages(4096);
                        ExchangeLogUtil.log(TAG, "window is gone, stop check ad imp");
                    }
                    if (impressionListener != null) {
                        impressionListener.onHide();
                    }
                }
            }
        });

        // A probe left by an earlier startCheck on the same container is removed, so only the
        // newest listener drives checks; the loop stops at the first probe found.
        View view = null;
        final int childCount = adContainer.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View tempView = adContainer.getChildAt(i);
            if (tempView instanceof CheckView) {
                view = tempView;
                break;
            }
        }

        if (null != view) {
            adContainer.removeView(view);
        }

        // Zero-by-zero layout params keep the probe out of sight while it stays attached to the
        // window and still receives onWindowVisibilityChanged.
        adContainer.addView(checkView, new ViewGroup.LayoutParams(0, 0));
    }

    /**
     * The same listener goes on clickView and on each non-skippable view, each applied
     * recursively; a null or empty list adds nothing.
     */
    public void setClickListeners(View clickView, List<View> nonSkippableViews, View.OnClickListener clickListener) {
        setClickListener(clickView, clickListener);
        if (nonSkippableViews != null && !nonSkippableViews.isEmpty()) {
            for (View view : nonSkippableViews) {
                setClickListener(view, clickListener);
            }
        }
    }

    /**
     * Sets the listener on the view and, for a group, on every descendant by recursion; a null
     * view or listener is a no-op.
     */
    public void setClickListener(View clickView, View.OnClickListener clickListener) {
        if (clickView == null || clickListener == null) {
            return;
        }
        if (clickView instanceof ViewGroup) {
            clickView.setOnClickListener(clickListener);
            final ViewGroup clickViewGroup = (ViewGroup) clickView;
            final int childCount = clickViewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setClickListener(clickViewGroup.getChildAt(i), clickListener);
            }
        } else {
            clickView.setOnClickListener(clickListener);
        }
    }

    /**
     * Visible means attached, VISIBLE, alpha at least 0.9 on API 11+, fully inside the screen
     * horizontally, clipped by at most 99% of its height at the top or bottom, and the screen on
     * and unlocked.
     */
    private boolean isAdVisible() {
        // 判断是否露出
        if (context == null) {
            return false;
        }
        if (adContainer == null) {
            return false;
        }
        if (adContainer.getParent() == null) {
            return false;
        }
        if (adContainer.getVisibility() != View.VISIBLE) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (adContainer.getAlpha() < 0.9f) {
                return false;
            }
        }
        int width = adContainer.getWidth();
        int height = adContainer.getHeight();

        int[] pos = new int[2];
        try {
            // A NullPointerException from the location lookup is treated as not visible rather
            // than propagated.
            adContainer.getLocationOnScreen(pos);
        } catch (NullPointerException e) {
            return false;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The whole width must fit: with a 1080 px screen, left 100 and width 1000, only 980 px
        // remain, so the check fails.
        if (pos[0] < 0 || dm.widthPixels - pos[0] < width) {
            return false;
        }

        // With height 200, threshold is 198, so a top at -198 passes and -199 fails.
        int threshold = (int) (height * 99.0 / 100.0);//高 阈值

        if (pos[1] < 0) {
            if (Math.abs(pos[1]) > threshold) {
                return false;
            }
        }


        // With a 1920 px screen, top 1800 and height 200, the bottom overflows by 80, which is
        // within 198, so the ad counts as visible.
        int bottomPos = pos[1] + height;
        if (bottomPos - dm.heightPixels > threshold) {
            return false;
        }
        // 判断是点屏状态，以及手机是否锁屏

        return isScreenInteractive();
    }


    /**
     * Returns false if the screen is off or the keyguard restricts input; any exception or error
     * also yields false, because the flag is set only after both checks pass.
     */
    private boolean isScreenInteractive() {
        boolean isInteractive = false;
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                return false;
            }
            KeyguardManager kgm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (kgm.inKeyguardRestrictedInputMode()) {
                return false;
            }
            isInteractive = true;
        } catch (Exception | Error e) {
        }
        return isInteractive;
    }

    /**
     * Bound to the main looper, so isAdVisible and the listener callbacks run on the main thread.
     */
    private static class CheckHandler extends Handler {

        private WeakReference<InteractionChecker> checkerRef;

        CheckHandler(InteractionChecker checker) {
            super(Looper.getMainLooper());
            checkerRef = new WeakReference<>(checker);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            InteractionChecker checker = checkerRef.get();
            if (checker == null) {
                return;
            }


            // A passing check reports and does not re-post, ending the loop until the window
            // becomes visible again; a failing check retries after 1000 ms.
            if (msg.what == 4096 && !checker.paused) {
                ExchangeLogUtil.log(checker.TAG, "check ad impression");
                if (checker.isAdVisible()) {
                    ExchangeLogUtil.log(checker.TAG, "ad impressed");

                    if (checker.impressed) {
                        if (checker.impressionListener != null) {
                            checker.impressionListener.onImpression(false);
                        }
                    } else {
                        checker.impressed = true;
                        if (checker.impressionListener != null) {
                            checker.impressionListener.onImpression(true);
                        }
                    }
                } else {
                    sendEmptyMessageDelayed(4096, 1000);
                }
            }
        }
    }

    /**
     * Forwards each window-visibility change to the listener after the base class has handled it.
     */
    private class CheckView extends View {
        private VisibilityListener listener;

        public CheckView(Context context, VisibilityListener listener) {
            super(context);
            this.listener = listener;
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            ExchangeLogUtil.log(TAG, "visibility Changed: " + visibility);
            super.onWindowVisibilityChanged(visibility);
            if (listener != null) {
                listener.onVisibilityChanged(visibility);
            }
        }
    }

    private interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }
}
