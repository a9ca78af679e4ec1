/*
 * Maps frame-kind codes to constants; fromNative looks each value up exactly and throws
 * NoSuchElementException when none matches.
 */
package com.drarelio.api.iminect;

import java.util.NoSuchElementException;

public enum ImiFrameType {

    // DEPTH数据帧。一个像素占两个字节。像素的值表示从传感器到物体的距离，单位为mm
    DEPTH(0x00),
    //DEPTH数据帧及骨骼数据帧
    DEPTH_SKELETON(0x01),
    //user_index数据帧及骨骼数据帧
    USER_INDEX_SKELETON(0x02),
    //骨骼数据帧
    SKELETON(0x03),
    //COLOR数据帧
    COLOR(0x04),
    //DEPTH_IR 数据帧
    DEPTH_IR(0x05),
    //IR 数据帧
    IR(0x06),
    //floodIR数据帧
    FLOOD_IR(0x09);

    private final int mValue;

    private ImiFrameType(int value) {
        mValue = value;
    }

    /**
     * Codes run from 0x00 to 0x06 and then jump to 0x09, so 0x07 and 0x08 reach the throw.
     */
    public static ImiFrameType fromNative(int value) {
        for (ImiFrameType i : values()) {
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
