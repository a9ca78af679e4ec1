// Stand-in for android_serialport_api.SerialPort (a native serial device file): a() closes, b() tells
// whether it is open, a(buffer) reads (the printer sends nothing back), b(buffer) writes and keeps
// every byte in sent.
package android_serialport_api;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class SerialPort {
    public static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private boolean open;

    public SerialPort(File device, int baudrate, int flags, Handler handler) {
        this.open = baudrate > 0;
    }

    public void a() {
        open = false;
    }

    public boolean b() {
        return open;
    }

    public int a(byte[] buffer) {
        return open ? 0 : -1;
    }

    public int b(byte[] buffer) {
        if (!open) {
            return -1;
        }
        synchronized (sent) {
            sent.write(buffer, 0, buffer.length);
        }
        return buffer.length;
    }
}
