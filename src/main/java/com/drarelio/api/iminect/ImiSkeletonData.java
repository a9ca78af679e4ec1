/*
 * Holds skeleton fields for one user with getters only. No constructor or setter here fills them,
 * and pSkeleton has no getter.
 */
package com.drarelio.api.iminect;

public class ImiSkeletonData {
    private long enrollIndex;
    private long pSkeleton;
    private ImiVector4 position;
    private long qualityFlags;
    private int[] skeletonPositionTrackingState;
    private ImiVector4[] skeletonPositions;
    private long trackingID;
    private int trackingState;
    private long userIndex;

    public long getDwQualityFlags() {
        return this.qualityFlags;
    }

    public long getEnrollmentIndex() {
        return this.enrollIndex;
    }

    public ImiVector4 getPosition() {
        return this.position;
    }

    /**
     * Both array getters return the stored arrays themselves, so changes a caller makes show up in
     * this object.
     */
    public ImiVector4[] getSkeletonPositions() {
        return this.skeletonPositions;
    }

    public long getTrackingID() {
        return this.trackingID;
    }

    public int getTrackingState() {
        return this.trackingState;
    }

    public long getUserIndex() {
        return this.userIndex;
    }

    /**
     * The getter name is kept exactly as it is, so callers must use this spelling.
     */
    public int[] geteSkeletonPositionTrackingState() {
        return this.skeletonPositionTrackingState;
    }
}
