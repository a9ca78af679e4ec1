/*
 * A Timer task that waits until FaceDeviceManager has a serial number and the smile controller has
 * a SubMchID, then uploads them once through ApiClient.uploadSerialNumber and caches the serial so
 * that later starts skip opening the device.
 */
package app.pay;

import Global.GlobalController;

import java.util.TimerTask;

class SerialUploadTask extends TimerTask {
    final FaceDeviceManager manager;

    SerialUploadTask(FaceDeviceManager faceDeviceManager) {
        this.manager = faceDeviceManager;
    }

    @Override
    public void run() {
        boolean run = true;
        while (run) {
            try {
                if (this.manager.serialNumber == null || this.manager.serialNumber.isEmpty() || GlobalController.mWechatSmileController.SubMchID == null || GlobalController.mWechatSmileController.SubMchID.isEmpty()) {
                    // Sleeps 1,800,000 ms, which is 30 minutes, between checks and holds the Timer
                    // thread meanwhile; an interrupt or any other exception ends the task without
                    // a retry.
                    Thread.sleep(1800000);
                } else {
                    ApiClient.uploadSerialNumber(this.manager.serialNumber, GlobalController.mWechatSmileController.SubMchID);
                    run = false;
                    // The serial is cached whatever uploadSerialNumber returned.
                    SettingStore.putString(GlobalController._Context, "wechatFaceSN", this.manager.serialNumber);
                }
            } catch (Exception e) {
                FileLogger.logError("设备号异常，", e.toString());
                return;
            }
        }
    }
}
