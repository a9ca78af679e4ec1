/*
 * Maps the two flag codes 0x0001 and 0x0002 to constants; fromNative throws NoSuchElementException
 * for any other value, including combined bits such as 0x0003.
 */
package com.drarelio.api.iminect;

import java.util.NoSuchElementException;

public enum ImiDeviceFlags {

//设备
IMI_DEVICE(0x0001),
//RGB相机
IMI_CAMERA(0x0002);

private final int mValue;

private ImiDeviceFlags(int value) {
    mValue = value;
}

public static ImiDeviceFlags fromNative(int value) {
    for (ImiDeviceFlags i : values()) {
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
