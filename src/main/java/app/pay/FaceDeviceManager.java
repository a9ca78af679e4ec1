/*
 * Obtains the face device's serial number for upload. start() uses the serial cached under
 * "wechatFaceSN" in SettingStore when there is one. Otherwise it runs DeviceOpener on a new
 * thread, which initializes ImiNect and opens the ImiDevice; OpenListener then reads the serial on
 * success. In both cases a SerialUploadTask is scheduled at once, and it polls serialNumber until
 * a value appears.
 */
package app.pay;

import Global.GlobalController;

import com.drarelio.api.iminect.ImiDevice;
import com.drarelio.api.iminect.ImiNect;

import java.util.Timer;

public class FaceDeviceManager {
    /**
     * Package-private so that SerialUploadTask can read it; it stays null until the cache or the
     * open callback sets it.
     */
    String serialNumber;
    private OpenListener listener;
    private ImiDevice imiDevice = null;

    public class DeviceOpener implements Runnable {
        @Override
        public void run() {
            //设备接入
            try {
                ImiNect.initialize();
                listener = new OpenListener();
                imiDevice = ImiDevice.getInstance();
                imiDevice.open(GlobalController._Context,0,listener);
            } catch (Exception e) {
                FileLogger.logWarn("设备异常",e.toString());
            }
        }
    }

    //设备状态监听
    private class OpenListener implements ImiDevice.OpenDeviceListener {
        @Override
        public void onOpenDeviceSuccess() {
            try {
                serialNumber=imiDevice.getAttribute().getSerialNumber();
                // The device is closed and ImiNect destroyed right after the read, because only
                // the serial is needed.
                imiDevice.close();
                ImiNect.destroy();
            } catch (Exception e) {
                FileLogger.logWarn("设备连接问题",e.toString());
            }
        }
        @Override
        public void onOpenDeviceFailed(String msg) {
            FileLogger.logWarn("设备异常1",msg);
        }
    }

    public void start() {
        try {
           String cacheSerialNum=SettingStore.getString(GlobalController._Context,"wechatFaceSN","");
           if(cacheSerialNum == null || cacheSerialNum.isEmpty()){
               new Thread(new DeviceOpener()).start();
           } else{
               serialNumber=cacheSerialNum;
           }
           SerialUploadTask task = new SerialUploadTask(this);
           new Timer().schedule(task,0);
        } catch (Exception e) {
            FileLogger.logError("获取设备序列号错误，错误信息：",e.getMessage());
        }
    }
}
