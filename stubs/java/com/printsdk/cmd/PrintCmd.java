// Stand-in for the printsdk command builder: returns the ESC/POS bytes of each printer command and
// decodes the printer's DLE EOT status replies (0 = normal).
package com.printsdk.cmd;

import java.nio.charset.Charset;

/**
 * Each builder returns a fresh byte array and sends nothing. CheckStatus1 to CheckStatus4 test
 * bits of the reply to the matching GetStatus query and return the first code that matches, so in
 * CheckStatus4 paper end outranks paper near end.
 */
public class PrintCmd {
    private static byte[] bytes(int... cmd) {
        byte[] data = new byte[cmd.length];
        for (int i = 0; i < cmd.length; i++) {
            data[i] = (byte) cmd[i];
        }
        return data;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public static byte[] GetStatus1() {
        return bytes(0x10, 0x04, 1);
    }

    public static byte[] GetStatus2() {
        return bytes(0x10, 0x04, 2);
    }

    public static byte[] GetStatus3() {
        return bytes(0x10, 0x04, 3);
    }

    public static byte[] GetStatus4() {
        return bytes(0x10, 0x04, 4);
    }

    // Offline
    public static int CheckStatus1(byte status) {
        return (status & 0x08) != 0 ? 1 : 0;
    }

    // Cover open
    public static int CheckStatus2(byte status) {
        return (status & 0x04) != 0 ? 3 : 0;
    }

    // Cutter error, overheated head
    public static int CheckStatus3(byte status) {
        return (status & 0x08) != 0 ? 4 : (status & 0x40) != 0 ? 5 : 0;
    }

    // Paper end, paper near end
    public static int CheckStatus4(byte status) {
        return (status & 0x60) != 0 ? 7 : (status & 0x0C) != 0 ? 8 : 0;
    }

    public static byte[] PrintFeedline(int lines) {
        return bytes(0x1B, 0x64, lines);
    }

    public static byte[] SetBold(int bold) {
        return bytes(0x1B, 0x45, bold);
    }

    public static byte[] SetAlignment(int align) {
        return bytes(0x1B, 0x61, align);
    }

    public static byte[] SetSizetext(int width, int height) {
        return bytes(0x1D, 0x21, (width << 4) | height);
    }

    public static byte[] SetClean() {
        return bytes(0x1B, 0x40);
    }

    public static byte[] PrintCutpaper(int mode) {
        return bytes(0x1D, 0x56, mode);
    }

    public static byte[] PrintString(String text, int noLineFeed) {
        return (noLineFeed == 0 ? text + "\n" : text).getBytes(Charset.forName("GBK"));
    }

    public static byte[] Print1Dbar(int width, int height, int font, int hriPosition, int type, String data) {
        byte[] d = data.getBytes(Charset.forName("GBK"));
        return concat(bytes(0x1D, 0x77, width, 0x1D, 0x68, height, 0x1D, 0x66, font, 0x1D, 0x48, hriPosition, 0x1D, 0x6B, type, d.length), d);
    }

    public static byte[] PrintQrcode(String data, int size, int level, int align) {
        byte[] d = data.getBytes(Charset.forName("GBK"));
        int n = d.length + 3;
        return concat(concat(bytes(0x1B, 0x61, align, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, size, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x30 + level,
                0x1D, 0x28, 0x6B, n & 0xFF, n >> 8, 0x31, 0x50, 0x30), d), bytes(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30));
    }
}
