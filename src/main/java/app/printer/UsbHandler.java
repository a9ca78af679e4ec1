/*
 * Turns printer connection status messages into updates of UsbPrinter's static connected flag.
 * Messages arrive on the looper of the thread that built the UsbPrinter. Code 101 sets connected
 * and 103 clears it. Codes 102 and 104 clear it and, when stopped is not yet set, set stopped and
 * schedule a device rescan 300 ms later on a new Timer. Any other code is only logged. The
 * permission receiver also posts 102 here when permission is refused.
 */
package app.printer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import app.pay.FileLogger;

import java.util.Timer;

class UsbHandler extends Handler {
    final UsbPrinter usbPrinter;

    UsbHandler(UsbPrinter printer) {
        this.usbPrinter = printer;
    }

    @Override
    @SuppressLint({"ShowToast"})
    public void handleMessage(Message message) {
        switch (message.what) {
            // Only this code sets connected to true in the shown code.
            case 101:
                UsbPrinter.connected = true;
                FileLogger.logError("连接返回", "连接成功");
                return;
            case 102:
                UsbPrinter.connected = false;
                // stopped is set as the retry is scheduled, so later 102 or 104 messages schedule
                // no further retry.
                DisconnectRetryTask disconnectRetry = new DisconnectRetryTask(this);
                if (!UsbPrinter.stopped) {
                    UsbPrinter.stopped = true;
                    // The 300 ms delay runs on the new Timer's own thread, so the rescan does not
                    // run on the handler's thread.
                    new Timer().schedule(disconnectRetry, 300);
                    return;
                }
                return;
            case 103:
                UsbPrinter.connected = false;
                FileLogger.logError("连接返回", "连接关闭");
                return;
            // Unlike 102, this case logs first and clears connected after the retry is handled;
            // the end state is the same.
            case 104:
                FileLogger.logError("连接返回", "连接失败");
                // The task object is built on every 104 message but scheduled only when no retry
                // is pending.
                FailureRetryTask failureRetry = new FailureRetryTask(this);
                if (!UsbPrinter.stopped) {
                    UsbPrinter.stopped = true;
                    new Timer().schedule(failureRetry, 300);
                }
                UsbPrinter.connected = false;
                return;
            // connected is left unchanged for unknown codes.
            default:
                FileLogger.logError("连接返回", "连接未知");
                return;
        }
    }
}
