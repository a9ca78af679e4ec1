package com.drarelio.api.iminect;

import android.hardware.usb.UsbDevice;

/**
 * Told by ImiUsbPermissionHelper whether the USB permission for a device was granted, with the
 * descriptor of the connection opened on grant.
 */
public interface ImiPermissionCallbacks {
    void onDevicePermissionGranted(int fd, UsbDevice dev);

    void onDevicePermissionDenied();
}
