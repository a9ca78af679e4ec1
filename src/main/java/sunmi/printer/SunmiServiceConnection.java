/*
 * Hands the bound service to SunmiPrinterManager: onServiceConnected wraps the IBinder with
 * Stub.asInterface and stores it in the manager's service field, and onServiceDisconnected clears
 * that field so the manager's methods report the service as not started.
 */
package sunmi.printer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import printer.sunmi.SunmiPrinterService;

class SunmiServiceConnection implements ServiceConnection {
    final SunmiPrinterManager manager;

    SunmiServiceConnection(SunmiPrinterManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        manager.service = SunmiPrinterService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        manager.service = null;
    }
}
