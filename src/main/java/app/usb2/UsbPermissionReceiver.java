/*
 * Handles two broadcasts for one UsbPrinter. On the permission result, it stores the granted
 * device in the owner and opens the printer port through PrinterApi. On a detach, it closes the
 * port if the detached device is the owner's and has a printer-class interface.
 * UsbPrinter.getState polls the outcome through owner.hasPermission.
 */
package app.usb2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbManager;

import app.pay.FileLogger;

import printer2.PrinterApi;

/**
 * 用于获取USB设备权限的类
 */
class UsbPermissionReceiver extends BroadcastReceiver
{
	final UsbPrinter owner;
	
	UsbPermissionReceiver(UsbPrinter owner) { this.owner = owner; }
	
	/**
     * 检测USB权限结果和设备断开
     */
    @Override
	public void onReceive(Context context, Intent intent) {
		try{

			String action = intent.getAction();
			if ("com.android.usb.USB_PERMISSION".equals(action)) {
					synchronized (this) {
						// The device is taken from the intent whether or not permission was
						// granted, so a denial still replaces owner.device.
						owner.device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
							// A nonzero result from openPort counts as failure and clears
							// hasPermission, even though the user granted permission.
							int rel = PrinterApi.openPort(owner.context,owner.device);
							if (rel != 0){
								// 打开端口失败
								owner.hasPermission = false;
								return;
							}
							// 获取权限成功后打印机连接
							owner.hasPermission = true;
						} else {
							owner.hasPermission = false;
						}
					}
			}

			// 断开连接
			if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
					// Other devices being removed are ignored; closePort runs once for each
					// printer-class interface the device reports.
					if (owner.device != null && owner.device.equals(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE))) {
						int count = owner.device.getInterfaceCount();
						// 遍历支持的接口数量
						for (int i = 0; i < count; i++) {
							if (owner.device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
									//  关闭打印机
									PrinterApi.closePort();
							}
						}
					}
			}
		}catch (Exception ex){
			FileLogger.logError("","Activity_Main --> mUsbReceiver " + ex.getMessage());
		}
	}
}
