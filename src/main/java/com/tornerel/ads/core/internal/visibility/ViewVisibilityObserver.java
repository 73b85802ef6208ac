package com.tornerel.ads.core.internal.visibility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.view.visibility.ViewVisibilityChecker;

/**
 * Tells a callback once, when a view first becomes visible on screen.
 * <p>
 * While the view is attached to a window it is checked on the main thread, at once and then every
 * {@link #CHECK_INTERVAL_MS} ms; checks stop while it is detached and after it has been seen.
 * Visible means: shown (it and its ancestors VISIBLE) and at least {@link #MIN_VISIBLE_PERCENT}%
 * of its area on screen.
 */
public class ViewVisibilityObserver {
    private static final String TAG = "ViewVisibilityObserver";
    private static final long CHECK_INTERVAL_MS = 500;
    private static final int MIN_VISIBLE_PERCENT = 50;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is not needed: the checks use the view's own window.
     */
    public ViewVisibilityObserver(Context context) {
    }

    /**
     * A null view is ignored: an adapter may have built none.
     */
    public void observe(View view, ViewVisibilityCallback callback) {
        if (view == null) {
            return;
        }
        Check check = new Check(view, callback);
        view.addOnAttachStateChangeListener(check);
        if (view.isAttachedToWindow()) {
            mHandler.post(check);
        }
    }

    private class Check implements Runnable, View.OnAttachStateChangeListener {
        private final View mView;
        private final ViewVisibilityCallback mCallback;

        Check(View view, ViewVisibilityCallback callback) {
            mView = view;
            mCallback = callback;
        }

        @Override
        public void run() {
            if (new ViewVisibilityChecker().isVisible(mView, MIN_VISIBLE_PERCENT, null)) {
                LogUtil.d(TAG, "view visible");
                mView.removeOnAttachStateChangeListener(this);
                mCallback.onVisible(mView);
            } else {
                mHandler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            mHandler.removeCallbacks(this);
            mHandler.post(this);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            mHandler.removeCallbacks(this);
        }
    }
}
