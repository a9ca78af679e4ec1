/*
 * Android binding callbacks for PrinterService: a connect wraps the binder as the remote interface
 * and stores it in owner.woyouService, and a lost connection clears that field, so print calls
 * report failure.
 */
package printer.bridge;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import remote.woyou.service.WoyouServiceInterface;

class ServiceConnectionImpl implements ServiceConnection {
    final PrinterService owner;

    ServiceConnectionImpl(PrinterService owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        owner.woyouService=WoyouServiceInterface.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.woyouService = null;
    }
}
