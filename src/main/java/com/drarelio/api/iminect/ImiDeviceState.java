/*
 * Maps connection-state codes to constants; fromNative throws NoSuchElementException for codes
 * other than 0 and 1.
 */
package com.drarelio.api.iminect;

import java.util.NoSuchElementException;

public enum ImiDeviceState {
//断开连接状态
IMI_DEVICE_STATE_DISCONNECT(1),
//连接状态
IMI_DEVICE_STATE_CONNECT(0);

/**
 * Disconnected is 1 and connected 0, the reverse of declaration order, so ordinal() cannot stand
 * in for toNative().
 */
private final int mValue;

private ImiDeviceState(int value) {
    mValue = value;
}

public static ImiDeviceState fromNative(int value) {
    for (ImiDeviceState i : values()) {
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
