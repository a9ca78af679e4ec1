package app.lorbevel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards every broadcast it receives to the printer it was built with.
 */
class UsbReceiver extends BroadcastReceiver
	{

	final UsbPrinter vv;

	UsbReceiver(UsbPrinter v)
		{
		this.vv = v;
		}

	@Override
	public void onReceive(Context context, Intent intent)
		{
		vv.handleUsbIntent(context, intent);
		}
	}
