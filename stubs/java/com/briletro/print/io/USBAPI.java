// Stand-in for the Briletro printer SDK's USB port: opens while a USB device is attached and keeps
// every byte written to it in sent.
package com.briletro.print.io;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;

public class USBAPI implements InterfaceAPI {
    public static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private final Context context;
    private boolean open;

    public USBAPI(Context context) {
        this.context = context;
    }

    @Override
    public int openDevice() {
        open = !((UsbManager) context.getSystemService(Context.USB_SERVICE)).getDeviceList().isEmpty();
        return open ? 0 : -1;
    }

    @Override
    public int closeDevice() {
        open = false;
        return 0;
    }

    @Override
    public int writeBuffer(byte[] data, int off, int size, int timeout) {
        if (!open) {
            return -1;
        }
        synchronized (sent) {
            sent.write(data, off, size);
        }
        return size;
    }
}
