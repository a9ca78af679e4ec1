/*
 * Maps four rotations to native step codes 0 to 3.
 */
package com.drarelio.api.iminect;

public enum ImiRotationAngle {
    IMI_ROTATION_ANGLE_0(0),
    IMI_ROTATION_ANGLE_90(1),
    IMI_ROTATION_ANGLE_180(2),
    IMI_ROTATION_ANGLE_270(3);
    
    private final int mValue;

    private ImiRotationAngle(int nativeValue) {
        this.mValue = nativeValue;
    }

    /**
     * Codes are steps, not degrees. fromNative(1) gives IMI_ROTATION_ANGLE_90, while
     * fromNative(90) or 4 falls back to IMI_ROTATION_ANGLE_0.
     */
    public static ImiRotationAngle fromNative(int nativeValue) {
        for (ImiRotationAngle e : values()) {
            if (e.mValue == nativeValue) {
                return e;
            }
        }
        return IMI_ROTATION_ANGLE_0;
    }

    public int toNative() {
        return this.mValue;
    }
}
