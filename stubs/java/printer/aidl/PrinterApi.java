// Stand-in for the Hisense HS650 service's printer: turns each call into ESC/POS bytes, keeps them
// in sent and returns 0 on success (negative while not configured).
package printer.aidl;

import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class PrinterApi {
    public static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private boolean configured;

    private int write(byte[] data, int length) {
        if (!configured) {
            return -1;
        }
        synchronized (sent) {
            sent.write(data, 0, length);
        }
        return 0;
    }

    private int write(byte... data) {
        return write(data, data.length);
    }

    public void configure(int baudRate, int port, boolean flowControl) throws RemoteException {
        configured = baudRate > 0 && port > 0;
    }

    // Code 0 asks for the printer's state: 0 when ready.
    public int queryByCode(int code) throws RemoteException {
        return configured ? 0 : -1;
    }

    // 0 = ready with paper.
    public int getPrinterStatus() throws RemoteException {
        return configured ? 0 : -1;
    }

    public int printRaw(byte[] data, int length) throws RemoteException {
        return write(data, length);
    }

    public int printText(String text, int size) throws RemoteException {
        return write((text + "\n").getBytes(Charset.forName("GB18030")));
    }

    public int printAligned(String text, int width, int align) throws RemoteException {
        return write(new byte[]{0x1B, 0x61, (byte) align}) < 0 ? -1 : printText(text, width);
    }

    public int setSpacing(int lines, int dots) throws RemoteException {
        return write((byte) 0x1B, (byte) 0x64, (byte) lines);
    }

    public int cutPaper() throws RemoteException {
        return write((byte) 0x1D, (byte) 0x56, (byte) 0x42, (byte) 0);
    }
}
