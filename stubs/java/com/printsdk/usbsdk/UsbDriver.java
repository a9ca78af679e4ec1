// Stand-in for the printsdk USB driver: finds and opens the printer through Android's UsbManager
// (asking for permission when needed) and keeps every byte written to it in sent.
package com.printsdk.usbsdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;

public class UsbDriver {
    public static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private final UsbManager usbManager;
    private PendingIntent permissionIntent;
    private UsbDeviceConnection connection;

    public UsbDriver(UsbManager usbManager, Context context) {
        this.usbManager = usbManager;
    }

    public void setPermissionIntent(PendingIntent permissionIntent) {
        this.permissionIntent = permissionIntent;
    }

    public boolean isConnected() {
        return connection != null;
    }

    public boolean usbAttached(UsbDevice device) {
        if (usbManager.hasPermission(device)) {
            return true;
        }
        usbManager.requestPermission(device, permissionIntent);
        return false;
    }

    public boolean usbAttached(Intent intent) {
        return usbAttached((UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
    }

    public boolean openUsbDevice(UsbDevice device) {
        if (connection == null && usbManager.hasPermission(device)) {
            connection = usbManager.openDevice(device);
        }
        return connection != null;
    }

    public void closeUsbDevice(UsbDevice device) {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /**
     * No USB transfer happens in this stub: bytes only go into sent, where the real driver sends
     * them to the printer.
     */
    public int write(byte[] data) {
        if (connection == null) {
            return -1;
        }
        synchronized (sent) {
            sent.write(data, 0, data.length);
        }
        return data.length;
    }

    /**
     * The device argument is ignored here; every write lands in sent whichever device is named.
     */
    public int write(byte[] data, UsbDevice device) {
        return write(data);
    }

    // The printer answers every status request with 0 (no fault).
    public int read(byte[] buffer, byte[] request, UsbDevice device) {
        if (write(request) < 0) {
            return -1;
        }
        buffer[0] = 0;
        return 1;
    }
}
