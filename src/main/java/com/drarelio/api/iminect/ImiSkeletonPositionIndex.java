/*
 * Numbers 20 skeleton joints from 0 to 19. It converts only from constant to int, since there is
 * no fromNative.
 */
package com.drarelio.api.iminect;

public enum ImiSkeletonPositionIndex {
    /**
     * The int casts have no effect on int literals; each value is its position in declaration
     * order.
     */
    IMI_SKELETON_POSITION_HIP_CENTER((int) 0),
    IMI_SKELETON_POSITION_SPINE((int) 1),
    IMI_SKELETON_POSITION_SHOULDER_CENTER((int) 2),
    IMI_SKELETON_POSITION_HEAD((int) 3),
    IMI_SKELETON_POSITION_SHOULDER_LEFT((int) 4),
    IMI_SKELETON_POSITION_ELBOW_LEFT((int) 5),
    IMI_SKELETON_POSITION_WRIST_LEFT((int) 6),
    IMI_SKELETON_POSITION_HAND_LEFT((int) 7),
    IMI_SKELETON_POSITION_SHOULDER_RIGHT((int) 8),
    IMI_SKELETON_POSITION_ELBOW_RIGHT((int) 9),
    IMI_SKELETON_POSITION_WRIST_RIGHT((int) 10),
    IMI_SKELETON_POSITION_HAND_RIGHT((int) 11),
    IMI_SKELETON_POSITION_HIP_LEFT((int) 12),
    IMI_SKELETON_POSITION_KNEE_LEFT((int) 13),
    IMI_SKELETON_POSITION_ANKLE_LEFT((int) 14),
    IMI_SKELETON_POSITION_FOOT_LEFT((int) 15),
    IMI_SKELETON_POSITION_HIP_RIGHT((int) 16),
    IMI_SKELETON_POSITION_KNEE_RIGHT((int) 17),
    IMI_SKELETON_POSITION_ANKLE_RIGHT((int) 18),
    IMI_SKELETON_POSITION_FOOT_RIGHT((int) 19),
    /**
     * 20 equals the count of joint constants before it, because they run 0 to 19 without gaps.
     */
    IMI_SKELETON_POSITION_COUNT((int) 20);

    private final int mValue;

    private ImiSkeletonPositionIndex(int nativeValue) {
        this.mValue = nativeValue;
    }

    public int toNative() {
        return this.mValue;
    }
}
