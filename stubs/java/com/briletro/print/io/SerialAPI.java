// Stand-in for the Briletro printer SDK's serial port (device file and baud rate); keeps every byte
// written to it in sent.
package com.briletro.print.io;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class SerialAPI implements InterfaceAPI {
    public static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private final int baudrate;
    private boolean open;

    public SerialAPI(File device, int baudrate, int flags) {
        this.baudrate = baudrate;
    }

    @Override
    public int openDevice() {
        open = baudrate > 0;
        return open ? 0 : -1;
    }

    @Override
    public int closeDevice() {
        open = false;
        return 0;
    }

    @Override
    public int writeBuffer(byte[] data, int off, int size, int timeout) {
        if (!open) {
            return -1;
        }
        synchronized (sent) {
            sent.write(data, off, size);
        }
        return size;
    }
}
