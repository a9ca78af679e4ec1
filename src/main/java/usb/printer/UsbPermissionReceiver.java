/*
 * Finishes the USB permission request started in UsbPrinter.findUsbDevices. It ignores every
 * broadcast except ACTION_USB_PERMISSION, including the attached and detached actions in its
 * filter. On that one it unregisters itself, then opens the connection if permission was granted
 * for the device UsbPrinter holds, and otherwise posts USB_NO_AUTH to the printer's handler.
 */
package usb.printer;

import Global.GlobalController;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

class UsbPermissionReceiver extends BroadcastReceiver {
    final UsbPrinter printer;

    UsbPermissionReceiver(UsbPrinter printer) {
        this.printer = printer;
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (!UsbPrinter.ACTION_USB_PERMISSION.equals(action)) {
            return;
        } else {
            // 设备连接和权限授予
            synchronized (this) {
                GlobalController._Context.unregisterReceiver(printer.permissionReceiver);

                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A grant for a device other than UsbPrinter.device, such as an earlier printer
                // that a later one replaced during the scan, is handled like a denial.
                if (intent.getBooleanExtra(
                        UsbManager.EXTRA_PERMISSION_GRANTED, false) && UsbPrinter.device.equals(usbDevice)) {
                    UsbPrinter.driver.openConnection2();
                } else {
                    // 设置未授权
                    printer.handler.obtainMessage(UsbPrinter.USB_NO_AUTH).sendToTarget();
                }
            }
        }
    }
}
