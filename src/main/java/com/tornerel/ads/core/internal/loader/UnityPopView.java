/*
 * Shows a content view in a PopupWindow over an Activity. It is placed either by a position code
 * that PositionHelper turns into coordinates or by custom offsets. The show methods store the
 * position and size, then either create and show the popup or, when it is already showing, move
 * and resize it in place. PopupWindow work goes through runOnMainThread, so calls from a
 * background thread take effect later on the main looper. The context must be an Activity, because
 * configuring and positioning cast it to read its window.
 */
package com.tornerel.ads.core.internal.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.internal.adapter.PositionHelper;

public class UnityPopView {

    private final String tag = "UnityPopView";

    private Context context;
    private View contentView;
    private PopupWindow popupWindow;
    /**
     * -1 marks custom-offset mode; any other value is a code passed to PositionHelper.
     */
    private int positionCode = -1;
    private int offsetX = 0, offsetY = 0;
    /**
     * A width of zero or less means match parent, and a height of zero or less means wrap content.
     */
    private int width, height;
    private Handler handler = new Handler(Looper.getMainLooper());

    UnityPopView(Context context, View contentView) {
        this.context = context;
        this.contentView = contentView;
    }

    /**
     * Runs inline on the main thread and otherwise posts to the main looper, so off-thread callers
     * return before the popup changes.
     */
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
        this.positionCode = positionCode;
    }

    private void setCustomPosition(int offsetX, int offsetY) {
        this.positionCode = -1;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * The size is stored before the branch so that the in-place update path applies it too. For
     * example, a second call with a new height resizes the open popup.
     */
    public void showAtPosition(int positionCode, int width, int height) {
        setPositionCode(positionCode);
        this.width = width;
        this.height = height;
        if (!isShowing()) {
            showWithSize(width, height);
        } else {
            updatePositionCode(positionCode);
        }
    }

    public void showAtCustomPosition(int offsetX, int offsetY, int width, int height) {
        setCustomPosition(offsetX, offsetY);
        this.width = width;
        this.height = height;
        if (!isShowing()) {
            showWithSize(width, height);
        } else {
            updateCustomPosition(offsetX, offsetY);
        }
    }

    public void showWithSize(final int width, final int height) {
        LogUtil.d(tag, "show");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UnityPopView.this.width = width;
                UnityPopView.this.height = height;
                configurePopup();
                showAsDropDown();
            }
        });
    }

    private void configurePopup() {
        // One PopupWindow is created and then reused after hide or dismiss.
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
        }
        popupWindow.setWidth(width <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width);
        popupWindow.setHeight(height <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
        popupWindow.setContentView(contentView);
        // The content view's system UI visibility is taken from the Activity window's layout
        // flags.
        int flags = ((Activity) context).getWindow().getAttributes().flags;
        popupWindow.getContentView().setSystemUiVisibility(flags);
        PositionHelper.setWindowLayoutType(popupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        contentView.setVisibility(View.VISIBLE);
        popupWindow.setTouchable(true);
        popupWindow.update();
    }

    private void showAsDropDown() {
        View rootView = ((Activity) context).getWindow().getDecorView().getRootView();
        Point point = calculatePosition(rootView);
        // showAsDropDown anchors the popup below the bottom-left corner of the root view, so the
        // offsets from calculatePosition count from that corner.
        popupWindow.showAsDropDown(rootView, point.x, point.y);
    }

    private Point calculatePosition(View rootView) {
        int rx, ry;
        if (positionCode == -1) { // CustomPosition
            rx = ScreenUtil.dp2px(context, offsetX);
            // Subtracting the root height moves the origin from the bottom of the root view back
            // to its top. If dp2px yields 40 and the root is 1920 tall, ry is -1880, which puts
            // the popup 40 pixels below the top.
            ry = ScreenUtil.dp2px(context, offsetY) - rootView.getHeight();
            LogUtil.d(tag, "Custom Pos: " + rx + "," + ry);
            return new Point(rx, ry);
        } else { // AbsolutePosition
            // PositionHelper receives the popup size and the root view's size to turn the code
            // into coordinates.
            rx = PositionHelper.getX(positionCode, width, rootView.getWidth());
            ry = PositionHelper.getPopupY(positionCode, height, rootView.getHeight());
            LogUtil.d(tag, "PositionCode: " + rx + "," + ry);
            return new Point(rx, ry);
        }
    }

    public void updatePositionCode(int positionCode) {
        setPositionCode(positionCode);
        updatePopup();
    }

    public void updateCustomPosition(int offsetX, int offsetY) {
        setCustomPosition(offsetX, offsetY);
        updatePopup();
    }

    /**
     * Does nothing unless the popup is showing. It recomputes the position from the current fields
     * and reapplies the stored size through update, which moves the open popup without showing it
     * again.
     */
    private void updatePopup() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    View rootView = ((Activity) context).getWindow().getDecorView().getRootView();
                    Point point = calculatePosition(rootView);
                    popupWindow.setWidth(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT);
                    popupWindow.setHeight(height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.update(rootView, point.x, point.y, popupWindow.getWidth(), popupWindow.getHeight());
                }
            }
        });
    }

    /**
     * hide dismisses only a showing popup, while dismiss calls dismiss whenever the popup exists.
     * Neither clears the PopupWindow, so a later show reuses it.
     */
    public void hide() {
        LogUtil.d(tag, "hide");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    public void dismiss() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

}
