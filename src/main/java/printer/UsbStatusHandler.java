/*
 * Turns connection status codes posted to this handler into PrinterController.busy and a status
 * message. Only 101 sets busy to true; 102, 103, 104 and any unknown code clear it, each with its
 * own message.
 */
package printer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

final class UsbStatusHandler extends Handler {

    @Override
    @SuppressLint("ShowToast")
    public void handleMessage(Message msg) {
        // UsbPermissionReceiver posts 102 when permission is denied or the device is not in
        // deviceIds.
        switch (msg.what) {
            case 101:// USB权限连接
                PrinterController.busy = true;
                PrinterController.message = "连接成功";
                break;
            case 102:// 未获得USB权限
                PrinterController.busy = false;
                PrinterController.message = "连接失败";
                break;
            case 103:// 连接关闭
                PrinterController.busy = false;
                PrinterController.message = "连接关闭";
                break;
            case 104:// 未搜索到设备
                PrinterController.busy = false;
                PrinterController.message = "连接失败NODEVICE";
                break;
            default:
                PrinterController.busy = false;
                PrinterController.message = "连接未知";
                break;
        }
    }
}
