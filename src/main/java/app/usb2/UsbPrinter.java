/*
 * Drives a USB printer through the static PrinterApi wrapper and reports each operation as a
 * PrintResult. init must run first: it stores the context, registers the permission receiver for
 * permission and detach broadcasts, and scans attached devices for a printer-class interface,
 * asking for permission on each. The receiver writes the device and hasPermission back into this
 * object. getState then waits on that flag before it opens and initializes the port. Print
 * operations log any exception and return a failed result instead of throwing.
 */
package app.usb2;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import app.model.PrintResult;
import app.pay.FileLogger;

import com.norvarix.tigerselfpos.PrinterDriver;

import printer2.PrinterApi;

import java.util.HashMap;
import java.util.Iterator;

public class UsbPrinter implements PrinterDriver {
	private UsbManager usbManager;// USB设备管理器

	Context context;
	private String deviceName = "0";// USB设备名称
	private int width = 0;// 打印字符
	private int printOffset = 0;// 打印局部
	private int printDir = 0;//打印字符

	private int beepSec = 40;// 响铃时间
	private int cutterMod = 0;// 切换模式
	private int beepType = 0;// 响铃类型
	private int textFormat = 0;// 文本打印格式

	/**
	 * Set true by requestUsbPermission as soon as a printer interface is found, before any answer
	 * arrives. The receiver then overwrites it with the real grant and port-open outcome, and
	 * getState polls it.
	 */
	boolean hasPermission = false;// 接口权限均无;

	private int baudRate = 115200;

	static boolean connected = false;// 连接状态
	private Handler messageHandler = new PrinterHandler(this);// 消息处理
	private BroadcastReceiver permissionReceiver = new UsbPermissionReceiver(this);// Usb权限(申请打印机\判断连接状态)
	/**
	 * Static and shared: requestUsbPermission, UsbPermissionReceiver and getState all read or
	 * write this same device.
	 */
	static UsbDevice device = null;
	/**
	 * Sets the number of lines fed before a cut. printLine overwrites it with its own count, so a
	 * later cut feeds that many lines.
	 */
	private int feedLine = 5;

	private void requestUsbPermission() {
		try {
			// 获取USB设备, 并检查USB 设备权限
			usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();// 设备名 -> 设备
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice usbDevice = deviceIterator.next();

				int count = usbDevice.getInterfaceCount();
				// If several devices or interfaces are printer class, device ends up as the last
				// one found, and a permission request is sent for each match.
				for (int j = 0; j < count; j++) {
					if (usbDevice.getInterface(j).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
						Log.d("PRINT_TAG",  "vendorID--" + usbDevice.getVendorId() + "ProductId--"
								+ usbDevice.getProductId());
						// 类型7 is for printer
						device = usbDevice;
						hasPermission = true;
						// The broadcast action matches the filter registered in init, so the
						// user's answer is delivered to UsbPermissionReceiver.
						PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.android.usb.USB_PERMISSION"), 0);// 启动一个Broadcast,获取权限
						usbManager.requestPermission(device, permissionIntent);
					}
				}
			}
		} catch (Exception e) {
			FileLogger.logError("",e.toString());
		}
	}


	@Override
	public PrintResult printQCode(String qrCode) {
		try {
			PrinterApi.printQrCode(qrCode);
		}catch (Exception e) {
			FileLogger.logError("",e.toString());
			return new PrintResult(false, "");
		}
		return new PrintResult(true, "");
	}

	@Override
	public PrintResult open() {
		try {
			// Only reports whether the port is already open and never opens it; getState is the
			// method that opens it.
			if (PrinterApi.isOpened()){
				return new PrintResult(true,"打印机已连接");
			}
			return new PrintResult(false,"打印机未连接");
		}catch (Exception e) {
			FileLogger.logError("",e.toString());
			return new PrintResult(false, "");
		}
	}

	@Override
	public PrintResult close() {
		try {
			PrinterApi.closePort();
			return new PrintResult(true, "打印机关闭成功");
		}catch (Exception e) {
			FileLogger.logError("",e.toString());
			return new PrintResult(false, "");
		}
	}

	@Override
	public void init(String connectionType, String port, int baudRate, Context context) {
		try {
			this.context =  context;
			this.deviceName = port;
			this.baudRate = baudRate;
			IntentFilter filter = new IntentFilter("com.android.usb.USB_PERMISSION");
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			// The receiver is registered before the permission requests are sent, so it is in
			// place when the result broadcast arrives.
			context.registerReceiver(permissionReceiver, filter);
			this.requestUsbPermission();
		} catch (Exception ex) {
			FileLogger.logError("",ex.toString());
		}
	}

	@Override
	public PrintResult cut() {
		try {
			PrinterApi.cutPaper(this.cutterMod, this.feedLine);//切纸指令
			return new PrintResult(true, "");
		}catch (Exception e) {
			FileLogger.logError("",e.toString());
			return new PrintResult(false, "");
		}
	}

	@Override
	public PrintResult printOneCode(String barcode) {

		try {
			// Fixed arguments in printBarCode's order: kind, contents, height, width, left, right.
			PrinterApi.printBarCode(72,barcode,3,50,0,2);
		}catch (Exception e) {
			FileLogger.logError("",e.toString());
			return new PrintResult(false, "");
		}
		return new PrintResult(true, "");
	}

	@Override
	public PrintResult getState() {
		try {
			// Polls hasPermission: on passes 0 to 3 it sleeps 2 s while the flag is false, and on
			// pass 4 it gives up. With no permission that is about 8 s before failing. Once the
			// flag turns true, the remaining passes return without sleeping.
			int count = 0;
			// 等待设备权限返回
			do {
				if (!this.hasPermission) {
					if (count > 3){
						return new PrintResult(false, "当前设备没有汉印打印机");
					}
					Thread.sleep(2000);
				}
			} while (++count < 5);

			// An already open port, for example one opened by the receiver after the grant,
			// returns success without sending initialize again.
			if (PrinterApi.isOpened()) return new PrintResult(true, "打印机开启成功");
			// 开启端口
			int rel = PrinterApi.openPort(this.context,device);
			if (rel == 0) {
				//打印机初始化
				PrinterApi.initialize();
				return new PrintResult(true, "打印机开启成功");
			}else {
				return new PrintResult(false, "打印机开启失败");
			}
		} catch (Exception e) {
			FileLogger.logError("开启打印机失败",e.toString());
			return new PrintResult(false, "开启打印机失败");
		}
	}

	@Override
	public PrintResult setSetting(int width, int printOffset, int printDir, int beepSec, int cutterMod, int beepType, int textFormat) {
		try {
			// printOffset and textFormat are later read by printText, and cutterMod by cut.
			this.width = width;
			this.printOffset = printOffset;
			this.printDir = printDir;
			this.beepSec = beepSec;
			this.cutterMod = cutterMod;
			this.beepType = beepType;
			this.textFormat = textFormat;
			return new PrintResult(true, "");
		}catch (Exception e) {
			FileLogger.logError("",e.toString());
			return new PrintResult(false, "" + e.getMessage());
		}
	}

	@Override
	public PrintResult printLine(int feedLine) {
		try {
			this.feedLine = feedLine;
			// Each pass writes one line-feed byte. A count of zero or less writes nothing but
			// still reports success.
			for (int i = 0; i < feedLine; i++) {
				PrinterApi.writeData(new byte[]{0x0A});
			}
			return new PrintResult(true, "打印空行成功");
		}catch (Exception e) {
			return new PrintResult(false,"打印空行失败");
		}
	}

	@Override
	public PrintResult printText(String content) {
		try {
			// Right margin is fixed at 0; the left margin and format come from setSetting.
			PrinterApi.printText(content,this.printOffset,0,this.textFormat);
		}catch (Exception e) {
			FileLogger.logError("",e.toString());
			return new PrintResult(false, "");
		}
		return new PrintResult(true, "");
	}
}
