// Stand-in for the Briletro printer SDK's ESC/POS printer: turns each call into ESC/POS bytes and
// writes them to the connected InterfaceAPI (USBAPI or SerialAPI keep them). Returns 0 on success.
package com.briletro.print.escpos;

import com.briletro.print.io.InterfaceAPI;

import java.nio.charset.Charset;

/**
 * One shared instance keeps the connected InterfaceAPI, and every command passes through send. A
 * send succeeds only while a port is connected and writeBuffer reports the whole array written,
 * with a fixed timeout of 1000. printQRCode sends three commands in order: size, then store the
 * data, then print it.
 */
public class PrinterAPI {
    private static final PrinterAPI instance = new PrinterAPI();
    private InterfaceAPI io;

    public static PrinterAPI getInstance() {
        return instance;
    }

    public int connect(InterfaceAPI io) {
        if (io == null || io.openDevice() != 0) {
            return -1;
        }
        this.io = io;
        return 0;
    }

    public int disconnect() {
        if (io == null) {
            return -1;
        }
        int r = io.closeDevice();
        io = null;
        return r;
    }

    private int send(byte[] data) {
        return io != null && io.writeBuffer(data, 0, data.length, 1000) == data.length ? 0 : -1;
    }

    private int send(int... cmd) {
        byte[] data = new byte[cmd.length];
        for (int i = 0; i < cmd.length; i++) {
            data[i] = (byte) cmd[i];
        }
        return send(data);
    }

    public int printString(String text, String charset, boolean newLine) {
        return send((newLine ? text + "\n" : text).getBytes(Charset.forName(charset)));
    }

    public int printFeed() {
        return send(0x0A);
    }

    public int cutPaper(int mode, int feed) {
        return send(0x1D, 0x56, mode, feed);
    }

    public int setRotate(int rotate) {
        return send(0x1B, 0x56, rotate);
    }

    public int setAlignMode(int align) {
        return send(0x1B, 0x61, align);
    }

    public int setEnableUnderLine(int underline) {
        return send(0x1B, 0x2D, underline);
    }

    public int setLineSpace(int space) {
        return send(0x1B, 0x33, space);
    }

    public int setCharSize(int width, int height) {
        return send(0x1D, 0x21, (width << 4) | height);
    }

    public int printBarCode(int type, int height, String data) {
        byte[] d = data.getBytes(Charset.forName("GBK"));
        if (send(0x1D, 0x68, height, 0x1D, 0x6B, type, d.length) != 0) {
            return -1;
        }
        return send(d);
    }

    public int printQRCode(String data, int size, boolean center) {
        byte[] d = data.getBytes(Charset.forName("GBK"));
        int n = d.length + 3;
        if (send(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, size, 0x1D, 0x28, 0x6B, n & 0xFF, n >> 8, 0x31, 0x50, 0x30) != 0 || send(d) != 0) {
            return -1;
        }
        return send(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30);
    }
}
