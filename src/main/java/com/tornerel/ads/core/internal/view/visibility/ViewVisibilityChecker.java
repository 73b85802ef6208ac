package com.tornerel.ads.core.internal.view.visibility;

import android.graphics.Rect;
import android.view.View;

/**
 * Whether a view is shown now with at least a share of its area on screen.
 */
public class ViewVisibilityChecker {

    /**
     * @param visibleRect receives the on-screen part of the view; may be null
     */
    public boolean isVisible(View view, int minPercent, Rect visibleRect) {
        if (!view.isShown()) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        Rect rect = visibleRect != null ? visibleRect : new Rect();
        if (area <= 0 || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        return (long) rect.width() * rect.height() * 100 >= area * minPercent;
    }
}
