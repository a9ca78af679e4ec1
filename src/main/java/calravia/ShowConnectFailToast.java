/*
 * Runnable that shows a long toast naming a device's VID and PID as failing to connect, asking the
 * user to set the printer in settings, and logs it.
 */
package calravia;

import android.widget.Toast;

import calravia.cloudabull.com.usblibrary.bean.UsbObtainBean;
import calravia.cloudabull.com.usblibrary.utils.LogUtils;

class ShowConnectFailToast implements Runnable {
    final PrinterController owner;
    final UsbObtainBean.UsbDataBean bean;

    ShowConnectFailToast(final PrinterController owner, final UsbObtainBean.UsbDataBean bean) {
        this.owner = owner;
        this.bean = bean;
    }

    @Override
    public void run() {
        String msg = "VID = " + bean.getVid() + ",PID = " + bean.getPid() + "的设备连接失败，请到设置界面设置打印机";
        // Toast display needs a thread with a Looper, such as the main thread.
        Toast.makeText(owner.printer.context, msg, Toast.LENGTH_LONG).show();
        LogUtils.d("mUsbDevicemUsbDevice1", msg);
    }

}
