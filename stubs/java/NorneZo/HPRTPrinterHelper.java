// Stand-in for the HPRT printer SDK's USB printer (NorneZo.HPRTPrinterHelper): PortOpen opens a
// device Android's UsbManager has granted; each print call becomes ESC/POS bytes kept in sent.
// Returns 0 on success, -1 while the port is closed.
package NorneZo;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * All state is static, so every instance shares one open flag, one LanguageEncode and one sent
 * buffer. The constructor must run before PortOpen, because PortOpen asks the stored Context for
 * the UsbManager. Text is encoded as GBK unless LanguageEncode names another charset.
 */
public class HPRTPrinterHelper {
    public static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    public static String LanguageEncode = "";
    private static Context context;
    private static boolean opened;

    public HPRTPrinterHelper(Context context, String model) {
        HPRTPrinterHelper.context = context;
    }

    public static int PortOpen(UsbDevice device) {
        opened = device != null && ((UsbManager) context.getSystemService(Context.USB_SERVICE)).hasPermission(device);
        return opened ? 0 : -1;
    }

    public static boolean PortClose() {
        opened = false;
        return true;
    }

    public static boolean IsOpened() {
        return opened;
    }

    public static int WriteData(byte[] data) {
        if (!opened) {
            return -1;
        }
        synchronized (sent) {
            sent.write(data, 0, data.length);
        }
        return data.length;
    }

    private static int write(int... cmd) {
        byte[] data = new byte[cmd.length];
        for (int i = 0; i < cmd.length; i++) {
            data[i] = (byte) cmd[i];
        }
        return WriteData(data) < 0 ? -1 : 0;
    }

    private static byte[] encode(String text) {
        return text.getBytes(Charset.forName(LanguageEncode.isEmpty() ? "GBK" : LanguageEncode));
    }

    public static int Initialize() {
        return write(0x1B, 0x40);
    }

    public static int PrintText(String text, int alignment, int attribute, int textSize) {
        if (write(0x1B, 0x61, alignment, 0x1D, 0x21, textSize) < 0) {
            return -1;
        }
        return WriteData(encode(text + "\n")) < 0 ? -1 : 0;
    }

    public static int PrintQRCode(String data) {
        byte[] d = encode(data);
        if (write(0x1D, 0x28, 0x6B, (d.length + 3) & 0xFF, (d.length + 3) >> 8, 0x31, 0x50, 0x30) < 0 || WriteData(d) < 0) {
            return -1;
        }
        return write(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30);
    }

    public static int PrintBarCode(int type, String data, int width, int height, int hriPosition, int hriFont) {
        byte[] d = encode(data);
        if (write(0x1D, 0x77, width, 0x1D, 0x68, height, 0x1D, 0x48, hriPosition, 0x1D, 0x66, hriFont, 0x1D, 0x6B, type, d.length) < 0) {
            return -1;
        }
        return WriteData(d) < 0 ? -1 : 0;
    }

    public static int CutPaper(int mode, int feed) {
        return write(0x1D, 0x56, 65 + mode, feed);
    }
}
