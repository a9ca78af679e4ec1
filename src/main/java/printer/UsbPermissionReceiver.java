/*
 * Handles the USB permission result broadcast. On the matching action it unregisters
 * PrinterController.permissionReceiver. It continues through
 * PrinterController.connection.checkConnection() only when permission was granted and deviceIds
 * maps the device's product id to its vendor id. Otherwise it posts message 102 to printHandler.
 */
package printer;

import Global.GlobalController;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

final class UsbPermissionReceiver extends BroadcastReceiver {
    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.android.usb.USB_PERMISSION".equals(action)) {
            synchronized (this) {
                // Unregistering comes first, so a later permission request must register the
                // receiver again.
                GlobalController._Context.unregisterReceiver(PrinterController.permissionReceiver);
                UsbDevice usbDevice = intent
                        .getParcelableExtra(UsbManager.EXTRA_DEVICE);

                // 已授权且设备在已知设备列表中时打开连接
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                        && PrinterController.deviceIds.containsKey(usbDevice.getProductId())
                        && PrinterController.deviceIds.get(usbDevice.getProductId()).equals(usbDevice.getVendorId())) {
                    PrinterController.connection.checkConnection();
                } else {
                    //USB连接失败
                    PrinterController.printHandler.obtainMessage(102).sendToTarget();
                }
            }
        }

    }
}
