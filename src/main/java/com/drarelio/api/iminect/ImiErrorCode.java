/*
 * Maps status codes to constants, with 0 for success and negative values for failures. fromNative
 * searches by value, so declaration order does not matter, and any unlisted code, such as -13 or
 * 1, throws NoSuchElementException.
 */
package com.drarelio.api.iminect;

import java.util.NoSuchElementException;

public enum ImiErrorCode {

	IMI_OK(0),

    IMI_FAILURE(-1),

    IMI_INVALID_PARAM(-2),

    IMI_INVALID_OPERATION(-3),

    IMI_INVALID_VALUE(-4),

    IMI_NOT_OPEN(-5),

    IMI_NOT_FOUND(-6),

    IMI_NOT_INITIALIZED(-7),

    IMI_NOT_SUPPORTED(-8),

    IMI_NOT_IMPLEMENTED(-9),

    IMI_NOT_PERMITTED(-10),

    IMI_OUT_OF_MEMORY(-11),

    IMI_INVALID_DEVICE(-50),

    IMI_INVALID_MODE(-51),

    /**
     * Declared after -50 and -51 but holds -12; only the value is used for matching.
     */
    IMI_OUT_OF_FLOW(-12),

    IMI_DEVICE_BUSY(-88),

	IMI_TIME_OUT(-100);

    private final int mValue;

    private ImiErrorCode(int value) {
        mValue = value;
    }

    public static ImiErrorCode fromNative(int value) {
        for (ImiErrorCode i : values()) {
            if (i.toNative() == value) {
                return i;
            }
        }
        throw new NoSuchElementException();
    }

    public int toNative() {
        return mValue;
    }
}
