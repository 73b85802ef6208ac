package com.tornerel.ads.core.internal.adapter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Position codes 0..8 place a view row by row, from top left to bottom right.
 */
public class PositionHelperTest {

    @Test
    public void codesPlaceRowByRowAndPopupYCountsFromTheBottom() {
        // A 100x50 view in a 400x250 container: columns at x 0, 150, 300; rows at y 0, 100, 200.
        int[][] expected = {{0, 0}, {150, 0}, {300, 0}, {0, 100}, {150, 100}, {300, 100},
                {0, 200}, {150, 200}, {300, 200}};
        for (int code = 0; code <= 8; code++) {
            assertEquals("x of " + code, expected[code][0], PositionHelper.getX(code, 100, 400));
            assertEquals("y of " + code, expected[code][1], PositionHelper.getWindowY(code, 50, 250));
            assertEquals("popup y of " + code, expected[code][1] - 250, PositionHelper.getPopupY(code, 50, 250));
        }
    }
}
