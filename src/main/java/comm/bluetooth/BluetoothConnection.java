/*
 * Provides a Bluetooth RFCOMM transport for a printer. isConnected tears down any existing link
 * and connects anew, and read and write then move raw bytes over the socket streams. State is an
 * int code: 103 at construction and after a normal close, 101 when connected, 102 when a connect
 * fails. Each change is posted to the handler as a Message whose what is that code. connect tries
 * a secure socket first; on failure it closes it, waits 2 s and falls back to connectSocket.
 */
package comm.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Handler;

import printer.PrinterTransport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothConnection implements PrinterTransport {
	/** 蓝牙连接类 */
	private BluetoothSocket socket;
	/**
	 * 读取蓝牙输入数据流
	 */
	private InputStream inStream;
	/** 写入蓝牙输出流 */
	private OutputStream outStream;
	/** 定义蓝牙设备 */
	private BluetoothDevice device;
	private BluetoothAdapter adapter;
	/** 为程序定义 UUID */
	private final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** 打印处理器 */
	private Handler handler;

	/**
	 * 打印机当前状态
	 */
	private int state;

	/**
	 * 创建蓝牙连接
	 * 
	 * @param device
	 * @param handler
	 */
	public BluetoothConnection(BluetoothDevice device, Handler handler) {
		this.handler = handler;
		this.device = device;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.state = 103;
	}

	/**
	 * 创建蓝牙clientSocket
	 * 
	 * @return 出错时为 true
	 */
	@SuppressLint("NewApi")
	private boolean connectSocket() {
		boolean isError = false;
		try {
			// From API 10 an insecure RFCOMM socket is used. Older versions call
			// createRfcommSocket(int) by reflection on channel 1.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
			} else {
				Method m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
				socket = (BluetoothSocket) m.invoke(device, 1);
			}
			socket.connect();
		} catch (Exception e2) {
			isError = true;
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			e2.printStackTrace();
		}
		return isError;
	}

	/**
	 * 连接蓝牙 Socket
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	private boolean connect() {
		boolean isError = false;

		// 取消发现设备
		if (adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}

		try {
			socket = device.createRfcommSocketToServiceRecord(uuid);
			socket.connect();
		} catch (IOException e) {
			isError = true;
			e.printStackTrace();
			try {
				if (socket != null) {
					socket.close();
				}
				Thread.sleep(2000);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// The fallback's result replaces isError, so a successful fallback still counts as
			// connected.
			isError = connectSocket();
		} catch (Exception e) {
			// 尝试重新连接
			try {
				if (socket != null) {
					socket.close();
				}
				Thread.sleep(2000);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			isError = connectSocket();
		}

		// 创建用于控制数据流的输入输出流
		if (!isError) {
			try {
				inStream = socket.getInputStream();
				outStream = socket.getOutputStream();
			} catch (IOException e) {
				isError = true;
				e.printStackTrace();
			}
		}

		// State 102 is set before closeConnection, so closeConnection keeps 102 rather than moving
		// to 103, and the handler sees only 102.
		if (isError) {
			setState(102);
			closeConnection();
		} else {
			setState(101);
		}
		return !isError;
	}

	// 重新建立蓝牙连接
	@Override
	public boolean isConnected() {
		// 结束当前连接
		if (this.state != 103) {
			// Closing from 101 posts 103 before the new attempt posts 101 or 102; closing from 102
			// leaves 102 in place.
			closeConnection();
		}

		// 初始化新的连接(conect 中进行了state 的设置,主要是isError 变量控制)
		return this.connect();
	}

	/** 关闭蓝牙连接 */
	@Override
	public void closeConnection() {
		try {
			if (socket != null) {
				socket.close();
			}
			if (outStream != null) {
				outStream.close();
			}
			if (inStream != null) {
				inStream.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		socket = null;
		outStream = null;
		inStream = null;

		// Keeps a failed state rather than replacing it with the normal closed code.
		if (this.state != 102) {
			setState(103);
		}
	}

	@Override
	public int read(byte[] buffer) {
		int count = -1;
		try {
			if (inStream != null) {
				// Checking available first avoids blocking: with nothing buffered it returns 0
				// without reading. -1 means there is no stream or an error occurred.
				count = inStream.available();
				if (count > 0) {
					count = inStream.read(buffer);
				}
			}
			return count;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** 写入蓝牙输出流 */
	@Override
	public int write(byte[] data) {
		try {
			if (outStream == null) {
				// Return codes are -3 when there is no stream, -1 on an I/O error, -2 on any other
				// exception, and otherwise the full data length.
				return -3;
			}
			outStream.write(data);
			outStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}
		return data.length;
	}

	/**
	 * 设置当前状态
	 * 
	 * @param newState
	 */
	private synchronized void setState(int newState) {
		// Only real changes are posted, so setting the same code twice sends one message.
		if (state != newState) {
			state = newState;
			if (handler != null) {
				handler.obtainMessage(state).sendToTarget();
			}
		}
	}
}
