/*
 * Handles a paper-cut failure callback by marking the host printer not ready and logging the
 * message as an error.
 */
package calravia;

import app.pay.FileLogger;

import calravia.cloudabull.com.usblibrary.listener.IUSBListener;

class CutErrorListener implements IUSBListener {
    final UsbPrinter host;

    CutErrorListener(final UsbPrinter host) {
        this.host = host;
    }

    @Override
    public void onUsbListener(String msg) {
        host.ready = false;
        FileLogger.logError("切纸失败", msg);
    }
}
