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
    static boolean connected = false;
    static UsbDevice currentDevice = null;
    static Printer printer = null;
    static boolean stopped = false;
    private List<UsbDevice> devices;
    Handler handler = new UsbHandler(this);
    final BroadcastReceiver permissionReceiver = new UsbPermissionReceiver(this);

    /**
     * Each printer found replaces currentDevice and printer, so the last one in the device map
     * wins. It opens directly when permission is already held and otherwise requests permission.
     */
    final void detectDevices() {
        HashMap<String, UsbDevice> deviceList = ((UsbManager) GlobalController._Context.getSystemService("usb")).getDeviceList();
        this.devices = new ArrayList<>();
        for (UsbDevice next : deviceList.values()) {
            next.getVendorId();
            if (UsbPort.isPrinter(next)) {
                currentDevice = next;
                printer = Printer.getInstance(GlobalController._Context, next, this.handler);
                UsbManager usbManager = (UsbManager) GlobalController._Context.getSystemService("usb");
                if (usbManager.hasPermission(next)) {
                    printer.openConnection2();
                    continue;
                }
                // No permission yet: ask for it; the receiver opens the connection once it is granted.
                PendingIntent broadcast = PendingIntent.getBroadcast(GlobalController._Context, 0, new Intent("com.android.usb.USB_PERMISSION"), 0);
                // Registered once for each printer lacking permission. The receiver removes itself
                // when the first permission broadcast arrives.
                IntentFilter intentFilter = new IntentFilter("com.android.usb.USB_PERMISSION");
                intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
                intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
                GlobalController._Context.registerReceiver(this.permissionReceiver, intentFilter);
                usbManager.requestPermission(next, broadcast);
            }
        }
    }

    /**
     * Closes the printer connection. If no printer has been detected yet, printer is null and the
     * caught exception becomes a failure result.
     */
    @Override
    public PrintResult feedPaper() {
        try {
            printer.close();
            return new PrintResult(true, "打印机关闭成功");
        } catch (Exception e) {
            FileLogger.logError("关闭打印机失败", e.toString());
            return new PrintResult(false, "关闭打印机失败");
        }
    }

    @Override
    public PrintResult openCashDrawer() {
        // Codes -5 to -1 map to failure messages and 0 to success. Any other code is reported as
        // failure, with the raw value in the text.
        try {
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
     * Ignores all of its arguments and only starts a device scan.
     */
    @Override
    public void saveReceiptRecord(String str, String str2, int i, Context context) {
        detectDevices();
    }

    @Override
    public PrintResult printQrCode(String str) {
        try {
            // Sends the command, then control 1 with 1 even if the send failed. Only a positive
            // return counts as printed. Zero, or a code below -3, gives a generic failure.
            PrintCommand printCommand = new PrintCommand((byte) 102, 69, 10, 2, str);
            int sendCommand = printer.sendCommand(printCommand);
            printer.sendControl(1, 1);
            switch (sendCommand) {
                case -3:
                    return new PrintResult(false, "向打印机发送数据失败");
                case -2:
                    return new PrintResult(false, "srcData 为空或者 srcData 里没有数据");
                case -1:
                    return new PrintResult(false, "未初始化打印");
                default:
                    if (sendCommand > 0) {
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
    public PrintResult getPrinterStatus() {
        try {
            // Result follows the boolean from openConnection2. An exception, including a null
            // printer, gives a failure.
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
    public PrintResult printTicketLayout(int scale, int lineSpace, int size, int color, int x, int y, int rotate) {
        try {
            // Only lineSpace, y, size and rotate are used. rotate is halved by integer division
            // for both style arguments, so rotate 3 gives 1.
            printer.sendControl(13, lineSpace);
            printer.setTextStyle(0, rotate / 2, rotate / 2, y, size);
            return new PrintResult(true, "设置成功！");
        } catch (Exception e) {
            FileLogger.logError("设置失败", e.toString());
            return new PrintResult(false, "设置失败，错误信息：" + e.getMessage());
        }
    }

    @Override
    public PrintResult printImage(String str) {
        try {
            // Same flow and result codes as printQrCode. Only the first command byte differs.
            PrintCommand printCommand = new PrintCommand((byte) 73, 69, 10, 2, str);
            int sendCommand = printer.sendCommand(printCommand);
            printer.sendControl(1, 1);
            switch (sendCommand) {
                case -3:
                    return new PrintResult(false, "向打印机发送数据失败");
                case -2:
                    return new PrintResult(false, "srcData 为空或者 srcData 里没有数据");
                case -1:
                    return new PrintResult(false, "未初始化打印");
                default:
                    if (sendCommand > 0) {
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
    public PrintResult cutPaper() {
        try {
            printer.cutPaper(66, 50);
            return new PrintResult(true, "切纸完成");
        } catch (Exception e) {
            FileLogger.logError("切纸失败", e.toString());
            return new PrintResult(false, "切纸失败");
        }
    }

    @Override
    public PrintResult setPrintDensity(int p) {
        try {
            // Sends control 1 with p, the call the print methods make with 1 after each job.
            printer.sendControl(1, p);
            return new PrintResult(true, "打印空行成功");
        } catch (Exception e) {
            return new PrintResult(false, "打印空行失败");
        }
    }

    @Override
    public PrintResult printBarcode(String str) {
        try {
            // Prints str as plain text, then sends control 1 with 1 like the other print paths.
            printer.printText(str);
            printer.sendControl(1, 1);
            return new PrintResult(true, "打印完成");
        } catch (Exception e) {
            FileLogger.logError("打印内容失败", e.toString());
            return new PrintResult(false, "打印内容失败");
        }
    }
}
