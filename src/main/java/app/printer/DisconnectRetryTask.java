/*
 * Timer job run after a disconnect message: it marks the printer stopped, logs that it is
 * rechecking, and scans the USB devices again through the handler's printer.
 */
package app.printer;

import app.pay.FileLogger;

import java.util.TimerTask;

class DisconnectRetryTask extends TimerTask {
    final UsbHandler handler;

    DisconnectRetryTask(UsbHandler usbHandler) {
        this.handler = usbHandler;
    }

    @Override
    public void run() {
        // stopped is already true when the handler schedules this task; setting it again keeps new
        // retries blocked while the rescan runs.
        UsbPrinter.stopped = true;
        FileLogger.logError("关闭设备", "重新检测");
        this.handler.usbPrinter.detectDevices();
    }
}
