package com.tornerel.ads.core.internal.adapter;

import android.os.Build;
import android.widget.PopupWindow;

/**
 * Places a view of the given size in a container by position code, row by row: 0 top left,
 * 1 top centre, 2 top right, 3 centre left, 4 centre, 5 centre right, 6 bottom left, 7 bottom
 * centre, 8 bottom right. The callers use -1 for a custom position of their own.
 */
public class PositionHelper {

    public static void setWindowLayoutType(PopupWindow popupWindow, int layoutType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupWindow.setWindowLayoutType(layoutType);
        }
    }

    public static int getX(int positionCode, int width, int containerWidth) {
        return place(positionCode % 3, width, containerWidth);
    }

    /**
     * The y from the container's top.
     */
    public static int getWindowY(int positionCode, int height, int containerHeight) {
        return place(positionCode / 3, height, containerHeight);
    }

    /**
     * The y from the container's bottom, as a popup shown below its anchor needs it.
     */
    public static int getPopupY(int positionCode, int height, int containerHeight) {
        return getWindowY(positionCode, height, containerHeight) - containerHeight;
    }

    private static int place(int slot, int size, int containerSize) {
        return slot * (containerSize - size) / 2;
    }
}
