/*
 * Adds a content view directly to the WindowManager as a floating window and places it in one of
 * three modes. The modes are a PositionHelper position code, custom offsets from the top-left, or
 * a position code plus offsets (relative). Position and size fields survive hide, so show can add
 * the window back exactly as it was last placed. The attached flag records whether the view is in
 * the window manager and chooses between addView and updateViewLayout. Window work goes through
 * runOnMainThread, so off-thread callers see their change later on the main looper.
 */
package com.tornerel.ads.core.internal.loader;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.internal.adapter.PositionHelper;

public class UnityWindowView {

    private final String tag = "UnityWindowView";

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View contentView;
    /**
     * When true, the position code gives a base point (unless it is -1) and the offsets are added
     * to it.
     */
    private boolean relative = false;
    /**
     * -1 together with relative false means custom offsets only.
     */
    private int positionCode = -1;
    private int offsetX = 0, offsetY = 0;
    private int width, height;
    /**
     * Set after each add or update and cleared only by removeFromWindow.
     */
    private boolean attached;
    private Handler handler = new Handler(Looper.getMainLooper());

    UnityWindowView(Context context, View contentView) {
        this.context = context;
        this.contentView = contentView;
        // This single params instance is reused for every add and update, so values set earlier
        // carry over.
        this.layoutParams = new WindowManager.LayoutParams();
    }

    /**
     * Looks up the window service lazily and caches it. refreshLayout reads the cached field
     * directly and so does nothing before the first add or removal.
     */
    private WindowManager getWindowManager() {
        if (windowManager == null)
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager;
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }
    }

    private void setPositionCode(int positionCode) {
        this.relative = false;
        this.positionCode = positionCode;
    }

    private void setCustomPosition(int offsetX, int offsetY) {
        this.relative = false;
        this.positionCode = -1;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    private void setRelativePosition(int positionCode, int offsetX, int offsetY) {
        this.relative = true;
        this.positionCode = positionCode;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    boolean isAttached() {
        return attached;
    }

    public void showAtPosition(int positionCode, int width, int height) {
        setPositionCode(positionCode);
        this.width = width;
        this.height = height;
        if (!isAttached()) {
            showWithSize(width, height);
        } else {
            updatePositionCode(positionCode);
        }
    }

    public void showAtCustomPosition(int offsetX, int offsetY, int width, int height) {
        setCustomPosition(offsetX, offsetY);
        this.width = width;
        this.height = height;
        if (!isAttached()) {
            showWithSize(width, height);
        } else {
            updateCustomPosition(offsetX, offsetY);
        }
    }

    /**
     * targetCode becomes the position code of relative mode. With -1, the offsets are measured
     * from the screen's top-left corner.
     */
    public void showRelative(int targetCode, int offsetX, int offsetY, int width, int height) {
        setRelativePosition(targetCode, offsetX, offsetY);
        this.width = width;
        this.height = height;
        if (!isAttached()) {
            showWithSize(width, height);
        } else {
            updateRelativePosition(targetCode, offsetX, offsetY);
        }
    }

    public void showWithSize(final int width, final int height) {
        LogUtil.d(tag, "show");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UnityWindowView.this.width = width;
                UnityWindowView.this.height = height;
                applyLayout(false);
            }
        });
    }

    /**
     * Builds the params from the stored state. Size follows the same fallback rules for values of
     * zero or less, the position comes from calculatePosition, and top-left gravity makes x and y
     * offsets from that corner.
     */
    private void applyLayout(boolean isUpdate) {
        Point point = calculatePosition();
        layoutParams.width = width <= 0 ? WindowManager.LayoutParams.MATCH_PARENT : width;
        layoutParams.height = height <= 0 ? WindowManager.LayoutParams.WRAP_CONTENT : height;
        layoutParams.x = point.x;
        layoutParams.y = point.y;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.alpha = 1.0f;
        if (isUpdate) {
            getWindowManager().updateViewLayout(contentView, layoutParams);
        } else {
            // Removing first prevents a second addView of the same view while it is still
            // attached.
            removeFromWindow();
            // Flags are reset only on add. Updates keep whatever flags are present, including
            // those set by refreshLayout.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            getWindowManager().addView(contentView, layoutParams);
        }
        attached = true;
    }

    private Point calculatePosition() {
        if (relative) {
            LogUtil.d(tag, "Is Relative: " + positionCode);
            int x = 0, y = 0;
            if (positionCode != -1) {
                // Example: if PositionHelper gives x 100 and dp2px of offsetX gives 30, the window
                // ends at x 130.
                x = PositionHelper.getX(positionCode, width, ScreenUtil.getScreenWidth(context));
                y = PositionHelper.getWindowY(positionCode, height, ScreenUtil.getScreenHeight(context));
            }
            LogUtil.d(tag, "Origin Position: " + x + "," + y);
            x += ScreenUtil.dp2px(context, offsetX);
            y += ScreenUtil.dp2px(context, offsetY);
            LogUtil.d(tag, "Result Position: " + x + "," + y);
            return new Point(x, y);
        } else {
            LogUtil.d(tag, "Is Not Relative");
            if (positionCode == -1) { // CustomPosition
                int x = ScreenUtil.dp2px(context, offsetX);
                int y = ScreenUtil.dp2px(context, offsetY);
                LogUtil.d(tag, "Custom Position: " + x + "," + y);
                return new Point(x, y);
            } else { // AbsolutePosition
                // Absolute mode measures against the screen size from ScreenUtil, not against a
                // view.
                int x = PositionHelper.getX(positionCode, width, ScreenUtil.getScreenWidth(context));
                int y = PositionHelper.getWindowY(positionCode, height, ScreenUtil.getScreenHeight(context));
                LogUtil.d(tag, "Code Position: " + x + "," + y);
                return new Point(x, y);
            }
        }
    }

    public void updatePositionCode(int positionCode) {
        setPositionCode(positionCode);
        updateWindow();
    }

    public void updateCustomPosition(int offsetX, int offsetY) {
        setCustomPosition(offsetX, offsetY);
        updateWindow();
    }

    public void updateRelativePosition(int targetCode, int offsetX, int offsetY) {
        setRelativePosition(targetCode, offsetX, offsetY);
        updateWindow();
    }

    /**
     * Ignored when not attached. Position changes on a hidden window only update the stored fields
     * and take effect at the next show.
     */
    private void updateWindow() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isAttached()) {
                    applyLayout(true);
                }
            }
        });
    }

    /**
     * This re-adds the window using the last position and size, relative placements included.
     */
    public void show() {
        LogUtil.d(tag, "show");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // An attached window is left as it is. Otherwise the mode is chosen in the same
                // order as calculatePosition: relative first, then position code, then custom
                // offsets.
                if (!isAttached()) {
                    if (relative) {
                        showRelative(positionCode, offsetX, offsetY, width, height);
                    } else if (positionCode != -1) {
                        showAtPosition(positionCode, width, height);
                    } else {
                        showAtCustomPosition(offsetX, offsetY, width, height);
                    }
                }
            }
        });
    }

    public void hide() {
        LogUtil.d(tag, "hide");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                removeFromWindow();
            }
        });
    }

    /**
     * Any exception or error from removeView is printed, and attached is still cleared so that the
     * next add goes ahead.
     */
    private void removeFromWindow() {
        if (attached) {
            try {
                getWindowManager().removeView(contentView);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            attached = false;
        }
    }

    /**
     * Clears focus and makes the window non-focusable while keeping it non-touch-modal. Failures,
     * such as updating a view that is not attached, are printed and swallowed.
     */
    public void refreshLayout() {
        try {
            if (contentView != null) {
                contentView.clearFocus();
            }
            if (windowManager != null && layoutParams != null) {
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                windowManager.updateViewLayout(contentView, layoutParams);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

}
