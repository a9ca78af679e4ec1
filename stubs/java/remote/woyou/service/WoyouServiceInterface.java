// Stand-in for the Woyou printer service's AIDL interface. Stub is the service's
// binder (a test binds it in place of the service); it turns each call into ESC/POS bytes and
// keeps them in sent. The callback arguments are unused (callers pass null).
package remote.woyou.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public interface WoyouServiceInterface {
    void init(Object callback) throws RemoteException;

    void selfTest(int mode, Object callback) throws RemoteException;

    void sendRaw(byte[] data, Object callback) throws RemoteException;

    void printTextWithFont(String text, String typeface, float size, Object callback) throws RemoteException;

    void printQrCode(String data, int moduleSize, int level, Object callback) throws RemoteException;

    void printBarCode(String data, int symbology, int height, int width, int textPosition, Object callback) throws RemoteException;

    void paperFeed(int lines, Object callback) throws RemoteException;

    void cutPaper(Object callback) throws RemoteException;

    class Stub extends Binder implements WoyouServiceInterface {
        public static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        /**
         * Unlike a real AIDL Stub, which wraps a remote binder in a proxy, this gives null for any
         * binder that is not itself the service.
         */
        public static WoyouServiceInterface asInterface(IBinder binder) {
            return binder instanceof WoyouServiceInterface ? (WoyouServiceInterface) binder : null;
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
        public void init(Object callback) {
            write(0x1B, 0x40);
        }

        // Mode 3 prints the self-test page's blank line.
        @Override
        public void selfTest(int mode, Object callback) {
            write(0x0A);
        }

        @Override
        public void sendRaw(byte[] data, Object callback) {
            write(data);
        }

        @Override
        public void printTextWithFont(String text, String typeface, float size, Object callback) {
            // The typeface and size are ignored here, unlike the real service, which prints with
            // them.
            write(text.getBytes(Charset.forName("GBK")));
        }

        @Override
        public void printQrCode(String data, int moduleSize, int level, Object callback) {
            // The level is dropped here: no error-correction byte is sent, unlike the real
            // service.
            byte[] d = data.getBytes(Charset.forName("GBK"));
            write(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, moduleSize, 0x1D, 0x28, 0x6B, (d.length + 3) & 0xFF, (d.length + 3) >> 8, 0x31, 0x50, 0x30);
            write(d);
            write(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30);
        }

        @Override
        public void printBarCode(String data, int symbology, int height, int width, int textPosition, Object callback) {
            byte[] d = data.getBytes(Charset.forName("GBK"));
            write(0x1D, 0x68, height, 0x1D, 0x77, width, 0x1D, 0x48, textPosition, 0x1D, 0x6B, 65 + symbology, d.length);
            write(d);
        }

        @Override
        public void paperFeed(int lines, Object callback) {
            write(0x1B, 0x64, lines);
        }

        @Override
        public void cutPaper(Object callback) {
            write(0x1D, 0x56, 0x42, 0);
        }
    }
}
