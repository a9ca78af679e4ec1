/*
 * Handles the answer to the USB permission request made by UsbPrinter.detectDevices. On the
 * permission action it unregisters itself at once, so each registration handles one answer. It
 * then opens the shared printer connection if permission was granted for the current device.
 * Otherwise it posts message 102, so the handler schedules a rescan.
 */
package app.printer;

import Global.GlobalController;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

class UsbPermissionReceiver extends BroadcastReceiver {
    final UsbPrinter usbPrinter;

    UsbPermissionReceiver(UsbPrinter printer) {
        this.usbPrinter = printer;
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onReceive(Context context, Intent intent) {
        // Attach and detach broadcasts also match the registered filter but do nothing here, and
        // the receiver stays registered.
        if ("com.android.usb.USB_PERMISSION".equals(intent.getAction())) {
            synchronized (this) {
                GlobalController._Context.unregisterReceiver(this.usbPrinter.permissionReceiver);
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A missing granted flag counts as refused. The device must equal currentDevice,
                // so an answer for a device that a later scan replaced is treated as a refusal.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && UsbPrinter.currentDevice.equals(usbDevice)) {
                    UsbPrinter.printer.openConnection2();
                } else {
                    this.usbPrinter.handler.obtainMessage(102).sendToTarget();
                }
            }
        }
    }
}
