/*
 * Drives a USB printer through the PrinterDriver interface. init scans the attached USB devices
 * and, for each printer-class device, opens the connection directly or asks for permission first.
 * Connection results come back as messages to handler, which may rescan after a failure. The
 * permission receiver opens the same static printer once permission is granted. The print, status,
 * cut, open, close and setting calls all go to the static printer and turn its result codes or
 * exceptions into PrintResult values, so none of them throws an Exception. Before any device is
 * found, printer is null and each of those calls returns a failure result.
 */
package app.printer;

import Global.GlobalController;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import app.model.PrintResult;
import app.pay.FileLogger;
import com.norvarix.tigerselfpos.PrinterDriver;
import printer.escpos.PrintCommand;
import printer.escpos.Printer;
import vendor.escpos.sdk.usb.UsbPort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * USB backend for PrinterDriver. The connection state is static, so all instances share one printer
 * and one current device.
 */
public class UsbPrinter implements PrinterDriver {
    /**
     * Set by the handler on message 101 and cleared on 102, 103 and 104; this class does not read
     * it.
     */
    static boolean connected = false;
    /**
     * Last printer-class device found by detectDevices; the permission receiver compares the
     * granted device with it.
     */
    static UsbDevice currentDevice = null;
    static Printer printer = null;
    /**
     * Set when a retry is scheduled so that later failure messages do not schedule another; the
     * retry tasks set it too.
     */
    static boolean stopped = false;
    private List<UsbDevice> devices;
    /**
     * Handler() binds to the looper of the calling thread, so a UsbPrinter must be built on a
     * thread that has a looper.
     */
    Handler handler = new UsbHandler(this);
    /**
     * One receiver per instance; it is registered for each permission request and unregisters
     * itself when the answer arrives.
     */
    final BroadcastReceiver permissionReceiver = new UsbPermissionReceiver(this);

    /**
     * Each device that UsbPort.isPrinter accepts overwrites currentDevice and printer. With two
     * printers, the one later in the map's iteration order is kept, although a connection is
     * opened or requested for both.
     */
    final void detectDevices() {
        HashMap<String, UsbDevice> deviceList = ((UsbManager) GlobalController._Context.getSystemService(Context.USB_SERVICE)).getDeviceList();
        this.devices = new ArrayList<>();
        for (UsbDevice device : deviceList.values()) {
            if (UsbPort.isPrinter(device)) {
                currentDevice = device;
                printer = Printer.getInstance(GlobalController._Context, device, this.handler);
                UsbManager usbManager = (UsbManager) GlobalController._Context.getSystemService(Context.USB_SERVICE);
                if (usbManager.hasPermission(device)) {
                    printer.openConnection2();
                    continue;
                }
                // No permission yet: ask for it; the receiver opens the connection once it is granted.
                PendingIntent permissionIntent = PendingIntent.getBroadcast(GlobalController._Context, 0, new Intent("com.android.usb.USB_PERMISSION"), 0);
                IntentFilter intentFilter = new IntentFilter("com.android.usb.USB_PERMISSION");
                intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                GlobalController._Context.registerReceiver(this.permissionReceiver, intentFilter);
                // The user's answer is delivered to permissionReceiver as a USB_PERMISSION
                // broadcast.
                usbManager.requestPermission(device, permissionIntent);
            }
        }
    }

    /**
     * Closes the shared printer; a null printer or a library exception gives a failure result.
     */
    @Override
    public PrintResult close() {
        try {
            printer.close();
            return new PrintResult(true, "打印机关闭成功");
        } catch (Exception e) {
            FileLogger.logError("关闭打印机失败", e.toString());
            return new PrintResult(false, "关闭打印机失败");
        }
    }

    @Override
    public PrintResult getState() {
        // Codes -5 to -1 map to failure messages and 0 to success. Any other code is reported as
        // failure, with the raw value in the text.
        try {
            // Example: status 3 is not in the table, so the result is a failure whose text ends in
            // 3.
            int status = printer.getStatus();
            switch (status) {
                case -5:
                    return new PrintResult(false, "查询打印机开盖状态：读数据失败");
                case -4:
                    return new PrintResult(false, "查询打印机开盖状态：开盖");
                case -3:
                    return new PrintResult(false, "查询打印机开盖状态：纸将尽");
                case -2:
                    return new PrintResult(false, "查询打印机纸状态：缺纸");
                case -1:
                    return new PrintResult(false, "查询打印机开盖状态：写入数据失败");
                case 0:
                    return new PrintResult(true, "打印机状态正常");
                default:
                    return new PrintResult(false, "打印机状态异常，信息：" + String.valueOf(status));
            }
        } catch (Exception e) {
            FileLogger.logError("获取打印机状态失败", e.toString());
            return new PrintResult(false, "获取打印机状态失败！");
        }
    }

    /**
     * All four arguments are ignored. Only the USB scan runs, and the connection completes later
     * through the handler or the permission receiver.
     */
    @Override
    public void init(String connectionType, String port, int baudRate, Context context) {
        detectDevices();
    }

    @Override
    public PrintResult printQCode(String content) {
        try {
            PrintCommand printCommand = new PrintCommand((byte) 102, 69, 10, 2, content);
            int result = printer.sendCommand(printCommand);
            // This control is sent before the result is checked, so it also goes out when the
            // command failed.
            printer.sendControl(1, 1);
            // Codes -3 to -1 map to specific messages and any positive result to success. Zero, or
            // a value below -3, gives a plain failure.
            switch (result) {
                case -3:
                    return new PrintResult(false, "向打印机发送数据失败");
                case -2:
                    return new PrintResult(false, "srcData 为空或者 srcData 里没有数据");
                case -1:
                    return new PrintResult(false, "未初始化打印");
                default:
                    if (result > 0) {
                        return new PrintResult(true, "打印完成");
                    }
                    return new PrintResult(false, "打印失败");
            }
        } catch (Exception e) {
            FileLogger.logError("打印二维码失败", e.toString());
            return new PrintResult(false, "打印二维码失败");
        }
    }

    @Override
    public PrintResult open() {
        try {
            // The boolean result maps straight to the returned PrintResult; it does not change
            // connected, which only handler messages set.
            if (printer.openConnection2()) {
                return new PrintResult(true, "打印机开启成功");
            }
            return new PrintResult(false, "打印机开启失败");
        } catch (Exception e) {
            FileLogger.logError("开启打印机失败", e.toString());
            return new PrintResult(false, "开启打印机失败");
        }
    }

    @Override
    public PrintResult setSetting(int scale, int lineSpace, int size, int color, int x, int y, int rotate) {
        try {
            printer.sendControl(13, lineSpace);
            // rotate is halved with integer division into two style arguments, e.g. rotate 3 gives
            // 1 and 1, and rotate 4 gives 2 and 2.
            printer.setTextStyle(0, rotate / 2, rotate / 2, y, size);
            return new PrintResult(true, "设置成功！");
        } catch (Exception e) {
            FileLogger.logError("设置失败", e.toString());
            // The failure text includes the exception message, which may be null.
            return new PrintResult(false, "设置失败，错误信息：" + e.getMessage());
        }
    }

    @Override
    public PrintResult printOneCode(String barcode) {
        try {
            // Same flow and result codes as printQCode. Only the first command byte differs.
            PrintCommand printCommand = new PrintCommand((byte) 73, 69, 10, 2, barcode);
            int result = printer.sendCommand(printCommand);
            printer.sendControl(1, 1);
            switch (result) {
                case -3:
                    return new PrintResult(false, "向打印机发送数据失败");
                case -2:
                    return new PrintResult(false, "srcData 为空或者 srcData 里没有数据");
                case -1:
                    return new PrintResult(false, "未初始化打印");
                default:
                    if (result > 0) {
                        return new PrintResult(true, "打印完成");
                    }
                    return new PrintResult(false, "打印失败");
            }
        } catch (Exception e) {
            FileLogger.logError("打印条码失败", e.toString());
            return new PrintResult(false, "打印条码失败");
        }
    }

    @Override
    public PrintResult cut() {
        try {
            // Success is reported whenever cutPaper returns without throwing.
            printer.cutPaper(66, 50);
            return new PrintResult(true, "切纸完成");
        } catch (Exception e) {
            FileLogger.logError("切纸失败", e.toString());
            return new PrintResult(false, "切纸失败");
        }
    }

    @Override
    public PrintResult printLine(int lines) {
        try {
            // Sends control 1 with lines, the call the print methods make with 1 after each job.
            printer.sendControl(1, lines);
            return new PrintResult(true, "打印空行成功");
        } catch (Exception e) {
            // Unlike the other calls, a failure here is not logged.
            return new PrintResult(false, "打印空行失败");
        }
    }

    @Override
    public PrintResult printText(String content) {
        try {
            // Prints content as plain text, then sends control 1 with 1 like the other print paths.
            printer.printText(content);
            printer.sendControl(1, 1);
            // Success depends only on no exception being thrown by either printer call.
            return new PrintResult(true, "打印完成");
        } catch (Exception e) {
            FileLogger.logError("打印内容失败", e.toString());
            return new PrintResult(false, "打印内容失败");
        }
    }
}
