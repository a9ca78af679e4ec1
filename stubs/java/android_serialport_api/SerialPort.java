// Stand-in for android_serialport_api.SerialPort (a native serial device file): close() closes,
// isOpen() tells whether it is open, read(buffer) reads (the printer sends nothing back),
// write(buffer) writes and keeps every byte in sent.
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

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    public int read(byte[] buffer) {
        return open ? 0 : -1;
    }

    public int write(byte[] buffer) {
        if (!open) {
            return -1;
        }
        synchronized (sent) {
            sent.write(buffer, 0, buffer.length);
        }
        return buffer.length;
    }
}
