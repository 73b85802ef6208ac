// A stand-in for Vungle's VungleException, used by helper/VungleHelper, not the vendor SDK.
package com.vungle.warren.error;

/**
 * An error with a numeric code. The codes this stand-in uses are read off VungleHelper: 0 (invalid
 * request: empty app id), 1 (no fill: no playable ad for the placement), 9 (not initialized,
 * which makes VungleHelper init again).
 */
public class VungleException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int mExceptionCode;

    public VungleException(int exceptionCode, String message) {
        super(message);
        mExceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return mExceptionCode;
    }
}
