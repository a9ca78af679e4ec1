/*
 * Provides a USB bulk-transfer transport for a printer, with the same state codes and handler
 * messages as the Bluetooth transport: 103 at start and after a normal close, 101 open, 102
 * failed. isConnected closes any existing connection and calls openDevice. openDevice needs
 * permission already granted; it takes interface 0, picks that interface's bulk OUT and IN
 * endpoints, opens the device and claims the interface. read and write then use bulkTransfer with
 * 100 ms and 3000 ms timeouts.
 */
package comm.usb;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;

import printer.PrinterTransport;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class UsbConnection implements PrinterTransport {
	/** USB 设备管理器 */
	private UsbManager usbManager;
	/** USB 设备 */
	private UsbDevice usbDevice;
	private UsbInterface usbInterface;
	private UsbEndpoint readEndpoint;
	private UsbEndpoint writeEndpoint;
	private UsbDeviceConnection connection;
	/** 上下文 */
	private Context context;

	/**
	 * 打印处理器
	 */
	private Handler handler;

	/**
	 * 打印机当前状态
	 */
	private int state;

	private final String permissionAction = "com.android.usb.USB_PERMISSION";

	/**
	 * 创建USB连接
	 * 
	 * @param context
	 * @param device
	 * @param handler
	 */
	public UsbConnection(Context context, UsbDevice device, Handler handler) {
		this.context = context;
		this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
		this.usbDevice = device;
		this.handler = handler;
		this.state = 103;
	}

	/**
	 * 打开设备
	 * 
	 * @return
	 */
	private boolean openDevice() {
		boolean isError = false;
		if (usbManager.hasPermission(usbDevice)) {
			try {
				// Only interface 0 is searched; if it has several bulk endpoints in one direction,
				// the last one found is used.
				usbInterface = usbDevice.getInterface(0);
				int endpointCount = usbInterface.getEndpointCount();
				UsbEndpoint end;
				for (int i = 0; i < endpointCount; i++) {
					end = usbInterface.getEndpoint(i);
					if (end.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
						if (end.getDirection() == UsbConstants.USB_DIR_OUT) {
							// 从机\USB输出
							writeEndpoint = end;
						} else if (end.getDirection() == UsbConstants.USB_DIR_IN) {
							// 主机\USB输入
							readEndpoint = end;
						}
					}
				}

				// 打开设备
				connection = usbManager.openDevice(usbDevice);
				if (connection != null) {
					// Passing true forces the claim, detaching a kernel driver that holds the
					// interface.
					connection.claimInterface(usbInterface, true);
				} else {
					isError = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Without prior permission nothing is opened and the state becomes 102; this class
			// does not ask for permission itself.
			isError = true;
		}

		// State 102 is set before closeConnection so that closeConnection keeps it, since
		// closeConnection only moves to 103 from other states.
		if (isError) {
			setState(102);
			closeConnection();
		} else {
			setState(101);
		}
		return !isError;
	}

	@Override
	public boolean isConnected() {
		// 结束当前连接
		if (this.state != 103) {
			// Closing from 101 posts 103; openDevice then posts 101 or 102.
			closeConnection();
		}

		// 初始化新的连接(openDevice 中进行了state 的设置,主要是isError 变量控制)
		return this.openDevice();
	}

	@Override
	public void closeConnection() {
		try {
			if (connection != null) {
				connection.releaseInterface(usbInterface);
				connection.close();
				connection = null;
			}

			// This sits inside the try, so an exception from releasing or closing skips the state
			// update.
			if (this.state != 102) {
				setState(103);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int read(byte[] buffer) {
		// Returns bulkTransfer's byte count, or a negative value on failure or when the 100 ms
		// timeout expires; -1 when not open.
		if (connection == null)
			return -1;
		else
			return connection.bulkTransfer(readEndpoint, buffer, buffer.length, 100);
	}

	@Override
	public int write(byte[] buffer) {
		try {
			if (connection == null)
				return -1;
			else
				// 主机向设备写数据
				return connection.bulkTransfer(writeEndpoint, buffer, buffer.length, 3000);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 设置当前状态
	 * 
	 * @param newState
	 */
	private synchronized void setState(int newState) {
		// Only real changes are posted to the handler.
		if (state != newState) {
			state = newState;
			if (handler != null) {
				handler.obtainMessage(state).sendToTarget();
			}
		}
	}
}
