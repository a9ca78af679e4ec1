// Stand-in for the escpos SDK's USB printer: opens once Android's UsbManager grants the device,
// reports 101 (open) or 102 (no permission) to the handler, and keeps every ESC/POS byte it
// sends in sent.
package printer.escpos;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class Printer {
    public static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private final Context context;
    private final UsbDevice device;
    private final Handler handler;
    private boolean open;

    private Printer(Context context, UsbDevice device, Handler handler) {
        this.context = context;
        this.device = device;
        this.handler = handler;
    }

    public static Printer getInstance(Context context, UsbDevice device, Handler handler) {
        return new Printer(context, device, handler);
    }

    public boolean openConnection2() {
        // Only the permission is checked here; unlike a real open, no USB connection is made.
        open = ((UsbManager) context.getSystemService(Context.USB_SERVICE)).hasPermission(device);
        handler.obtainMessage(open ? 101 : 102).sendToTarget();
        return open;
    }

    public void close() {
        open = false;
    }

    private int write(byte[] data) {
        if (!open) {
            return -1;
        }
        synchronized (sent) {
            sent.write(data, 0, data.length);
        }
        return data.length;
    }

    // 0 = normal; -1 = the status request could not be written.
    public int getStatus() {
        // No reply is read here, so any written request gives 0 whatever the printer's state,
        // unlike a real DLE EOT query.
        return write(new byte[]{0x10, 0x04, 0x02}) < 0 ? -1 : 0;
    }

    public int sendCommand(PrintCommand command) {
        return write(command.buildCommand());
    }

    // 1: feed lines, 13: alignment.
    public int sendControl(int control, int value) {
        return write(new byte[]{0x1B, (byte) (control == 13 ? 0x61 : 0x64), (byte) value});
    }

    public void setTextStyle(int font, int width, int height, int bold, int reverse) {
        write(new byte[]{0x1B, 0x21, (byte) (font | bold << 3 | reverse << 7), 0x1D, 0x21, (byte) (width << 4 | height)});
    }

    public void cutPaper(int mode, int feed) {
        write(new byte[]{0x1D, 0x56, (byte) mode, (byte) feed});
    }

    public int printText(String text) {
        return write((text + "\n").getBytes(Charset.forName("GBK")));
    }
}
