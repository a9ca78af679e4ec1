package com.drarelio.api.iminect;

/**
 * The joint orientations the native library computes for a skeleton.
 */
public class ImiSkeletonJointOrientation {
}
