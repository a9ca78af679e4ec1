/*
 * Adapts SerialPort to PrinterTransport by passing reads and writes straight through. isConnected
 * only reports whether the port is open; unlike the Bluetooth and USB transports, it does not
 * reconnect.
 */
package comm.serial;

import android.os.Handler;

import android_serialport_api.SerialPort;

import printer.PrinterTransport;

import java.io.File;

public class SerialConnection implements PrinterTransport {
	SerialPort serialPort = null;

	public SerialConnection(File device, int baudrate, int flags, Handler handler) {
		try {
			serialPort = new SerialPort(device, baudrate, flags, handler);
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public boolean isConnected() {
		if (serialPort == null) {
			return false;
		}
		return serialPort.isOpen();
	}

	@Override
	public void closeConnection() {
		// A SerialPort failure propagates out of the constructor, so any built instance has a port
		// to close.
		serialPort.close();
	}

	@Override
	public int read(byte[] buffer) {
		return serialPort.read(buffer);
	}

	@Override
	public int write(byte[] buffer) {
		return serialPort.write(buffer);
	}
}
