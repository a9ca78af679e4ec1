/*
 * Maps three per-joint tracking states to codes 0 to 2. Conversion runs only from constant to int,
 * with no fromNative.
 */
package com.drarelio.api.iminect;

public enum ImiSkeletonPositionTrackingState {
    IMI_SKELETON_POSITION_NOT_TRACKED(0),
    IMI_SKELETON_POSITION_INFERRED(1),
    IMI_SKELETON_POSITION_TRACKED(2);

    private final int mValue;

    private ImiSkeletonPositionTrackingState(int nativeValue) {
        this.mValue = nativeValue;
    }

    public int toNative() {
        return this.mValue;
    }
}
