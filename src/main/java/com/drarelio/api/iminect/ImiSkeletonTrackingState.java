/*
 * Maps three whole-skeleton tracking states to codes 0 to 2, converting only to int.
 */
package com.drarelio.api.iminect;

public enum ImiSkeletonTrackingState {
    IMI_SKELETON_NOT_TRACKED(0),
    IMI_SKELETON_POSITION_ONLY(1),
    IMI_SKELETON_TRACKED(2);

    private final int mValue;

    private ImiSkeletonTrackingState(int nativeValue) {
        this.mValue = nativeValue;
    }

    public int toNative() {
        return this.mValue;
    }
}
