/*
 * Drives a USB printer through the Printer class behind the PrinterDriver interface. init scans
 * for printers and either opens the connection at once or asks the user for permission, with
 * UsbPermissionReceiver opening it once granted. Connection status codes flow back through
 * UsbEventHandler. The other methods send commands through the shared driver and turn its results
 * or exceptions into a PrintResult, so init must run before any of them.
 */
package usb.printer;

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
import printer.escpos.usb.UsbPort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * USB printer behind PrinterDriver. driver, device and connected are static, so all instances share
 * the last printer found. Until findUsbDevices has found a printer, driver is null, and each call
 * throws inside its try and returns a failed PrintResult.
 */
public class UsbPrinter implements PrinterDriver {
    /**
     * The PendingIntent in findUsbDevices carries this action, so the system's permission answer
     * comes back to UsbPermissionReceiver, which filters on it.
     */
    static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";

    // 设备未授权
    static final int USB_NO_AUTH = 102;

    /**
     * Built with the no-argument Handler constructor when the UsbPrinter is created, so it runs on
     * that thread's Looper; Printer.getInstance receives it, and UsbPermissionReceiver posts
     * USB_NO_AUTH to it.
     */
    Handler handler = new UsbEventHandler(this);

    static Printer driver;
    static UsbDevice device;
    /**
     * Set and cleared by UsbEventHandler from the connection messages.
     */
    static boolean connected;
    private List<UsbDevice> devices;


    // usb授权广播接收者
    final BroadcastReceiver permissionReceiver = new UsbPermissionReceiver(this);

    /**
     * Each printer found overwrites device and driver, so with several printers attached the last
     * one in the HashMap's unspecified iteration order is the one every method uses.
     */
    private void findUsbDevices()
    {
        UsbManager usbManager = (UsbManager)(GlobalController._Context.getSystemService(Context.USB_SERVICE));

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        devices = new ArrayList<>();
        for (UsbDevice usbDevice : deviceList.values()) {
            if (UsbPort.isPrinter(usbDevice)) {
                /* 初始化 connect */
                device = usbDevice;
                UsbPrinter.driver = Printer.getInstance(GlobalController._Context, usbDevice, handler);

                // With permission already held the connection opens now; otherwise it waits for
                // the permission broadcast.
                if (usbManager.hasPermission(usbDevice)) {
                    driver.openConnection2();
                } else {
                    PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(GlobalController._Context, 0, new Intent(ACTION_USB_PERMISSION), 0);

                    // 注册usb授权广播接收者
                    IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                    filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                    filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                    // Registered on the global context because UsbPermissionReceiver unregisters
                    // itself from that same context after the first permission result.
                    GlobalController._Context.registerReceiver(permissionReceiver, filter);

                    // 申请授权
                    usbManager.requestPermission(usbDevice, usbPermissionIntent);
                }
            }
        }
    }

    /// <summary>
    /// 获取打印机状态
    /// </summary>
    @Override
    public PrintResult getState()
    {
        try
        {
            int status = driver.getStatus();
            // Negative codes and 0 map to fixed messages; any other code, e.g. 3, is reported with
            // success true and the raw code in the message.
            switch (status) {
                case -5:return new PrintResult(false, "查询打印机开盖状态：读数据失败");
                case -4:return new PrintResult(false, "查询打印机开盖状态：开盖");
                case -3:return new PrintResult(false, "查询打印机开盖状态：纸将尽");
                case -2:return new PrintResult(false, "查询打印机纸状态：缺纸");
                case -1:return new PrintResult(false, "查询打印机开盖状态：写入数据失败");
                case 0:return new PrintResult(true, "打印机状态正常");
                default:return new PrintResult(true, "打印机状态异常，信息：" + String.valueOf(status));
            }
        }
        catch (Exception ex)
        {
            FileLogger.logError("获取打印机状态失败", ex.toString());
            return new PrintResult(false, "获取打印机状态失败！");
        }
    }

    @Override
    public PrintResult close() {
        try
        {
            // driver is left set after closing, so open can reconnect the same printer without
            // another init.
            driver.close();
            return new PrintResult(true, "打印机关闭成功");
        }
        catch (Exception ex)
        {
            FileLogger.logError("关闭打印机失败", ex.toString());
            return new PrintResult(false, "关闭打印机失败");
        }
    }

    /// <summary>
    /// 打印二维码
    /// </summary>
    @Override
    public PrintResult printQCode(String qrCode)
    {
        try
        {
            // Differs from printOneCode only in the first byte.
            PrintCommand printCommand = new PrintCommand((byte)0x66,0x45,10,2,qrCode);
            // The one-line feed after the command runs whether or not sending worked. Of the
            // remaining results, a positive value means success and 0 means failure.
            int result = driver.sendCommand(printCommand);
            driver.sendControl(1,1);
            switch (result) {
                case -3:return new PrintResult(false, "向打印机发送数据失败");
                case -2:return new PrintResult(false, "srcData 为空或者 srcData 里没有数据");
                case -1:return new PrintResult(false, "未初始化打印");
                default:return (result > 0 ? new PrintResult(true, "打印完成"): new PrintResult(false, "打印失败"));
            }
        }
        catch (Exception ex)
        {
            FileLogger.logError("打印二维码失败", ex.toString());
            return new PrintResult(false, "打印二维码失败");
        }
    }

    /// <summary>
    /// 查找并连接USB打印机
    /// </summary>
    @Override
    public void init(String connectionType, String port, int baudRate, Context context)
    {
        // Only scans and starts connecting; a printer that still needs permission is not usable
        // until the user answers the request.
        findUsbDevices();
    }

    /// <summary>
    /// 开启打印机
    /// </summary>
    @Override
    public PrintResult open()
    {
        try
        {
            FileLogger.logError("开始写日志", "开启打印机");
            if (driver.openConnection2()) {
                return new PrintResult(true, "打印机开启成功");
            }
            else {
                return new PrintResult(false, "打印机开启失败");
            }
        }
        catch (Exception ex)
        {
            FileLogger.logError("开启打印机失败", ex.toString());
            return new PrintResult(false, "开启打印机失败");
        }
    }

    /// <summary>
    /// 打印，自定义打印格式，控制行与间隔的大小
    /// </summary>
    @Override
    public PrintResult setSetting(int intParams, int intDensity, int intBold, int intMode, @SuppressWarnings("unused") int intInterval, int intCodeSpace, int intTextSize)
    {
        try
        {
            // Text size is halved with integer division for both width and height, e.g. 5 becomes
            // 2 and 1 becomes 0; intCodeSpace and intBold go to setTextStyle unchanged.
            driver.sendControl(13, intDensity);
            driver.setTextStyle(0, intTextSize / 2, intTextSize / 2, intCodeSpace, intBold);
            return new PrintResult(true, "设置成功！");
        }
        catch (Exception ex)
        {
            FileLogger.logError("设置失败", ex.toString());
            return new PrintResult(false, "设置失败，错误信息：" + ex.getMessage());
        }
    }

    /// <summary>
    /// 打印条码
    /// </summary>
    @Override
    public PrintResult printOneCode(String barcode)
    {
        try
        {
            // Built like the QR command in printQCode, with 0x49 as the first byte instead of
            // 0x66, and its result is mapped the same way.
            PrintCommand printCommand = new PrintCommand((byte)0x49,0x45,10,2,barcode);
            int result = driver.sendCommand(printCommand);
            driver.sendControl(1,1);
            switch (result) {
                case -3:return new PrintResult(false, "向打印机发送数据失败");
                case -2:return new PrintResult(false, "srcData 为空或者 srcData 里没有数据");
                case -1:return new PrintResult(false, "未初始化打印");
                default:return (result > 0 ? new PrintResult(true, "打印完成"): new PrintResult(false, "打印失败"));
            }
        }
        catch (Exception ex)
        {
            FileLogger.logError("打印条码失败", ex.toString());
            return new PrintResult(false, "打印条码失败");
        }
    }

    /// <summary>
    /// 切纸
    /// </summary>
    @Override
    public PrintResult cut()
    {
        try
        {
            driver.cutPaper(66, 50);
            return new PrintResult(true, "切纸完成");
        }
        catch (Exception ex)
        {
            FileLogger.logError("切纸失败", ex.toString());
            return new PrintResult(false, "切纸失败");
        }
    }

    /// <summary>
    /// 设置打印空行
    /// </summary>
    @Override
    public PrintResult printLine(int lines)
    {
        try
        {
            // Feeds that many blank lines. Unlike the other methods, a failure here is not
            // logged.
            driver.sendControl(1,lines);
            return new PrintResult(true,"打印空行成功");
        }
        catch (Exception ex)
        {
            return new PrintResult(false,"打印空行失败");
        }
    }

    /// <summary>
    /// 打印内容
    /// </summary>
    @Override
    public PrintResult printText(String content)
    {
        try
        {
            driver.printText(content);
            // The one-line feed after the text gives each call its own line, as SunmiPrinter does
            // by appending a newline.
            driver.sendControl(1,1);
            return new PrintResult(true, "打印完成");
        }
        catch (Exception ex)
        {
            FileLogger.logError("打印内容失败", ex.toString());
            return new PrintResult(false, "打印内容失败");
        }
    }
}
