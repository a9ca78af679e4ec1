// Stand-in for the Sunmi external printer service's AIDL interface. Stub is the
// service's binder (a test binds it in place of the service); it turns each call into ESC/POS
// bytes and keeps them in sent.
package printer.sunmi;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public interface SunmiPrinterService {
    void powerOn() throws RemoteException;

    void setMode(int mode) throws RemoteException;

    void sendRawData(byte[] data) throws RemoteException;

    void setFontSize(int width, int height) throws RemoteException;

    void printText(String text) throws RemoteException;

    void printQrCode(String data, int moduleSize, int level) throws RemoteException;

    void printBarcode(String data, int symbology, int height, int width, int textPosition) throws RemoteException;

    void feedLines(int lines) throws RemoteException;

    void cutPaper(int mode, int feed) throws RemoteException;

    class Stub extends Binder implements SunmiPrinterService {
        public static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        /**
         * Unlike a real AIDL Stub, which wraps a remote binder in a proxy, this gives null for any
         * binder that is not itself the service.
         */
        public static SunmiPrinterService asInterface(IBinder binder) {
            return binder instanceof SunmiPrinterService ? (SunmiPrinterService) binder : null;
        }

        private static void write(byte[] data) {
            synchronized (sent) {
                sent.write(data, 0, data.length);
            }
        }

        private static void write(int... cmd) {
            byte[] data = new byte[cmd.length];
            for (int i = 0; i < cmd.length; i++) {
                data[i] = (byte) cmd[i];
            }
            write(data);
        }

        @Override
        public void powerOn() {
            write(0x1B, 0x40);
        }

        // Print density.
        @Override
        public void setMode(int mode) {
            write(0x1D, 0x7C, mode);
        }

        @Override
        public void sendRawData(byte[] data) {
            write(data);
        }

        @Override
        public void setFontSize(int width, int height) {
            write(0x1D, 0x21, ((width - 1) & 7) << 4 | ((height - 1) & 7));
        }

        @Override
        public void printText(String text) {
            write(text.getBytes(Charset.forName("GBK")));
        }

        @Override
        public void printQrCode(String data, int moduleSize, int level) {
            // The level argument is dropped here: no error-correction byte is sent, where the real
            // service applies it.
            byte[] d = data.getBytes(Charset.forName("GBK"));
            write(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, moduleSize, 0x1D, 0x28, 0x6B, (d.length + 3) & 0xFF, (d.length + 3) >> 8, 0x31, 0x50, 0x30);
            write(d);
            write(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30);
        }

        @Override
        public void printBarcode(String data, int symbology, int height, int width, int textPosition) {
            byte[] d = data.getBytes(Charset.forName("GBK"));
            write(0x1D, 0x68, height, 0x1D, 0x77, width, 0x1D, 0x48, textPosition, 0x1D, 0x6B, 65 + symbology, d.length);
            write(d);
        }

        @Override
        public void feedLines(int lines) {
            write(0x1B, 0x64, lines);
        }

        @Override
        public void cutPaper(int mode, int feed) {
            write(0x1D, 0x56, 65 + mode, feed);
        }
    }
}
