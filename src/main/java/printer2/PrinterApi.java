/*
 * Wraps the HPRTPrinterHelper SDK in static methods, so UsbPrinter and UsbPermissionReceiver call
 * this class instead of the SDK. openPort is expected first: it creates the helper instance with
 * the given context and opens the port on the USB device. The other calls go to static helper
 * methods and return the helper's result codes unchanged. The exceptions are the probe and mode
 * methods, which map a write result of -1 to -1 and anything else to 1.
 */
package printer2;

import NorneZo.HPRTPrinterHelper;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.io.UnsupportedEncodingException;

public class PrinterApi {
    /**
     * Created once, on the first openPort call, with that call's context; later openPort calls
     * ignore their context.
     */
    private static HPRTPrinterHelper printerSdk;
    /**
     * 语言编码
     */
    public static String languageEncode = "";

    /**
     * 初始化USB打印机
     *
     * @return
     */
    public static int initialize() {
        return HPRTPrinterHelper.Initialize();
    }

    /**
     * 连接状态
     *
     * @return
     */
    public static boolean isOpened() {
        return HPRTPrinterHelper.IsOpened();
    }

    /**
     * 关闭端口
     *
     * @return
     */
    public static boolean closePort() {
        return HPRTPrinterHelper.PortClose();
    }

    /**
     * 打印QrCode
     *
     * @param text
     * @return
     * @throws UnsupportedEncodingException
     */
    public static int printQrCode(String text) throws UnsupportedEncodingException {
        int result = HPRTPrinterHelper.PrintQRCode(text);
        return result;
    }

    /**
     * 打印Text
     *
     * @param text
     * @param left
     * @param right
     * @param format
     * @return
     * @throws UnsupportedEncodingException
     */
    public static int printText(String text, int left, int right, int format) throws UnsupportedEncodingException {
        HPRTPrinterHelper.LanguageEncode = languageEncode;
        int result = HPRTPrinterHelper.PrintText(text, left, right, format);
        return result;
    }

    /**
     * 写数据
     *
     * @param S
     * @return
     */
    public static int writeData(byte[] S) {
        return HPRTPrinterHelper.WriteData(S);
    }


    /**
     * 测试打印机
     *
     * @return
     */
    public static int probeWriteOne() {
        // Writes an empty array, so no bytes are sent and the result only tells whether writeData
        // returned -1.
        byte[] cmd = new byte[] {};
        int result = writeData(cmd);
        if (result == -1) {
            return -1;
        }
        return 1;
    }

    /**
     * 测试打印机
     *
     * @return
     */
    public static int probeWriteTwo() {
        // Behaves exactly like probeWriteOne.
        byte[] cmd = new byte[] {};
        int result = writeData(cmd);
        if (result == -1) {
            return -1;
        }
        return 1;
    }

    /**
     * 设置打印机模式
     *
     * @param isFaceKey
     * @return
     */
    public static int setPrinterMode(boolean isFaceKey) {
        // A fixed 32-byte command in which only index 28 depends on the argument: the character
        // '1' when isFaceKey is true, otherwise '0'.
        byte[] cmd = new byte[32];
        cmd[0] = 0x1b;
        cmd[1] = 0x1C;
        cmd[2] = 0x26;
        cmd[3] = 0x20;
        cmd[4] = 0x56;
        cmd[5] = 0x31;
        cmd[6] = 0x20;
        cmd[7] = 0x73;
        cmd[8] = 0x65;
        cmd[9] = 0x74;
        cmd[10] = 0x76;
        cmd[11] = 0x61;
        cmd[12] = 0x6c;
        cmd[13] = 0x20;
        cmd[14] = 0x22;
        cmd[15] = 0x6B;
        cmd[16] = 0x68;
        cmd[17] = 0x6d;
        cmd[18] = 0x65;
        cmd[19] = 0x72;
        cmd[20] = 0x5f;
        cmd[21] = 0x6d;
        cmd[22] = 0x6f;
        cmd[23] = 0x64;
        cmd[24] = 0x65;
        cmd[25] = 0x22;
        cmd[26] = 0x20;
        cmd[27] = 0x22;
        cmd[28] = (byte) (isFaceKey ? '1' : '0');
        cmd[29] = 0x22;
        cmd[30] = 0x0D;
        cmd[31] = 0x0A;
        // Any result other than -1, including 0 or a short count, is reported as 1.
        int result = writeData(cmd);
        if (result == -1) {
            return -1;
        }
        return 1;
    }

    /**
     * 切纸
     *
     * @param cutMode  切纸模式
     * @param feedLine 切纸前进纸行数
     * @return
     */
    public static int cutPaper(int cutMode, int feedLine) {
        return HPRTPrinterHelper.CutPaper(cutMode, feedLine);
    }

    /**
     * 打印条码
     *
     * @param barCodeKind 条码类型
     * @param contents    条码文本
     * @param height      条码高度
     * @param barcodes    条码宽度
     * @param left        左边距
     * @param right       右边距
     * @return
     */
    public static int printBarCode(int barCodeKind, String contents, int height, int barcodes, int left, int right) throws UnsupportedEncodingException {
        return HPRTPrinterHelper.PrintBarCode(barCodeKind, contents, height, barcodes, left, right);
    }

    /**
     * 打开设备
     *
     * @return
     */
    public static int openPort(Context context, UsbDevice usbDevice) {
        if (printerSdk == null) printerSdk = new HPRTPrinterHelper(context, "");
        // Returns the helper's PortOpen code; both callers treat 0 as success and any other value
        // as failure.
        return HPRTPrinterHelper.PortOpen(usbDevice);
    }
}
