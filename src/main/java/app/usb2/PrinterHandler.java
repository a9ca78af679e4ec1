/*
 * Turns each incoming Message.what code into the owner's connection flag: 101 sets
 * UsbPrinter.connected true, while 102, 103 and 104 clear it, and any other code is only logged.
 */
package app.usb2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import app.pay.FileLogger;

class PrinterHandler extends Handler
{
	/**
	 * The flag it writes is static in UsbPrinter, so every printer instance sees the same value.
	 */
	final UsbPrinter owner;
	
	PrinterHandler(UsbPrinter owner) { this.owner = owner; }

	@SuppressLint("ShowToast")
	@Override
	public void handleMessage(Message msg) {
		FileLogger.logError("", String.valueOf(msg.what));
		switch (msg.what) {
		case 101:
			owner.connected = true;
			break;
		case 102:
			owner.connected = false;
			break;
		case 103:
			owner.connected = false;
			FileLogger.logError("","");
			break;
		case 104:
			FileLogger.logError("","");
			owner.connected = false;
			break;
		default:
			FileLogger.logError("","");
			break;
		}
	}
}
