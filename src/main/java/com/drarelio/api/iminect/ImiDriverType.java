/*
 * Maps driver-kind codes 0 to 3 to constants; fromNative throws NoSuchElementException for
 * anything else, so code 4 is not read as IMI_DRIVER_NONE.
 */
package com.drarelio.api.iminect;

import java.util.NoSuchElementException;

public enum ImiDriverType {

	/**
	 * This is the type that ImiDriverInfo's empty constructor sets.
	 */
	IMI_DRIVER_NONE (0x00), // 无效类型
    IMI_DRIVER_USB (0x01), // USB 类型，表示USB设备驱动
    IMI_DRIVER_FILE(0x02), // FILE 类型，表示FILE设备驱动
    IMI_DRIVER_NET(0x03); // NET 类型，表示NET设备驱动

    private final int mValue;

    private ImiDriverType(int value) {
        mValue = value;
    }

    public static ImiDriverType fromNative(int value) {
        for (ImiDriverType i : values()) {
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
