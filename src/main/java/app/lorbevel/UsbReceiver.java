/*
 * Forwards every broadcast it receives to its UsbPrinter's handleUsbIntent; the filter UsbPrinter
 * registers decides which actions arrive.
 */
package app.lorbevel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UsbReceiver extends BroadcastReceiver
	{

	final UsbPrinter printer;

	UsbReceiver(UsbPrinter printer)
		{
		this.printer = printer;
		}

	@Override
	public void onReceive(Context context, Intent intent)
		{
		printer.handleUsbIntent(context, intent);
		}
	}
