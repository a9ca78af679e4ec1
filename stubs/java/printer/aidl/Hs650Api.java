// Stand-in for the Hisense HS650 printer service's AIDL interface. Stub is the service's
// binder (a test binds it in place of the service); getPrinter hands out its PrinterApi.
package printer.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface Hs650Api {
    PrinterApi getPrinter() throws RemoteException;

    class Stub extends Binder implements Hs650Api {
        private final PrinterApi printer = new PrinterApi();

        public static Hs650Api asInterface(IBinder binder) {
            return binder instanceof Hs650Api ? (Hs650Api) binder : null;
        }

        @Override
        public PrinterApi getPrinter() {
            return printer;
        }
    }
}
