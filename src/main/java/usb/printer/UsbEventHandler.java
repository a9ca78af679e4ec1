/*
 * Turns connection messages from the USB printer layer into the shared UsbPrinter.connected flag,
 * logging every message code first. Code 101 sets the flag, USB_NO_AUTH (102), 103 and 104 clear
 * it, and any other code leaves it unchanged.
 */
package usb.printer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import app.pay.FileLogger;

class UsbEventHandler extends Handler {
    final UsbPrinter printer;

    UsbEventHandler(UsbPrinter printer) {
        this.printer = printer;
    }

    @SuppressLint("ShowToast")
    @Override
    public void handleMessage(Message msg) {
        FileLogger.logError("连接返回", String.valueOf(msg.what));
        switch (msg.what) {
            case 101:
                UsbPrinter.connected = true;
                break;
            case UsbPrinter.USB_NO_AUTH:
                UsbPrinter.connected = false;
                // 设备未授权
                break;
            case 103:
                UsbPrinter.connected = false;
                break;
            case 104:
                UsbPrinter.connected = false;
                break;
            default:
                break;
        }
    }
}
