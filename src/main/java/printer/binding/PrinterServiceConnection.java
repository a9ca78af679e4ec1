/*
 * Passes binding callbacks to its owning HisensePrinter. On connect it stores the binder's
 * Hs650Api proxy in owner.printerService and shows a toast if that proxy is null. On disconnect it
 * clears the field, so open fails until the service connects again.
 */
package printer.binding;

import Global.GlobalController;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import printer.aidl.Hs650Api;

class PrinterServiceConnection implements ServiceConnection {
	final HisensePrinter owner;

	PrinterServiceConnection(HisensePrinter hisensePrinter) {
		super();
		this.owner = hisensePrinter;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		owner.printerService = Hs650Api.Stub.asInterface(service);
		if (owner.printerService == null) {
			Toast.makeText(GlobalController._Context, "启动打印机服务失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		owner.printerService = null;
	}
}
