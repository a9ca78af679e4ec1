/*
 * Implements the PrinterDriver operations on top of one static PrinterConnection. init chooses
 * Bluetooth, serial or USB, and then text, codes, settings, cuts and status all go through that
 * connection. Most operations catch exceptions, log them through FileLogger and report a
 * PrintResult, so a call on a null connection usually ends as a false result rather than a thrown
 * error. Bluetooth setup failures are reported only through the static busy and message fields.
 * The cut argument from setSetting is remembered for later cut calls.
 */
package printer;

import Global.GlobalController;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PrinterController implements PrinterDriver {
    /**
     * Shared by all controllers, set by init and the connect helpers, and null until one of them
     * assigns it.
     */
    public static PrinterConnection connection;
    // USB product id -> vendor id of supported printers
    static Map<Integer, Integer> deviceIds = new HashMap();
    /**
     * One receiver object, registered by connectUsb while a USB permission answer is pending.
     */
    static final BroadcastReceiver permissionReceiver = new UsbPermissionReceiver();
    /**
     * Handed to every transport the controller creates.
     */
    static Handler printHandler = new UsbStatusHandler();
    /**
     * Reason for the last Bluetooth setup failure, always written together with busy = false.
     */
    static String message = "";
    static boolean busy = false;
    /**
     * Default cut argument, replaced by the cutMode value given to setSetting.
     */
    private int cutMode = 1;

    /**
     * Binds the shared connection to the bonded device whose name equals name. When Bluetooth is
     * off or unavailable, or no bonded device matches, busy becomes false and message holds the
     * reason. A null name throws inside the loop when any device is paired, and the catch handles
     * it.
     */
    public static void connectBluetooth(String name) {
        try {
            BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();
            if(btAdapt != null && btAdapt.isEnabled()){
                final Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                if (pairedDevices.size() > 0) {
                    // Matches paired devices by display name; a device without a name is skipped.
                    for (final BluetoothDevice device : pairedDevices) {
                        if (name.equals(device.getName())) {
                            // getBluetoothInstance returns any earlier instance unchanged, so the
                            // matched device is used only when no connection exists yet.
                            connection = PrinterConnection.getBluetoothInstance(device, printHandler);
                            return;
                        }
                    }
                }
                busy = false;
                message = "当前设备未链接任何蓝牙打印机！";
                return;
            }
            busy = false;
            message = "蓝牙未开启，无法打印！";
        } catch (Exception e) {
            FileLogger.logError("开启蓝牙打印机", "开启蓝牙打印机异常，错误信息："+  e.getMessage());
            busy = false;
            message = "开启蓝牙打印机状态发生出异常，错误信息：" + e.getMessage();
        }
    }

    /**
     * Accepts an attached device whose product id is a key in deviceIds and whose vendor id equals
     * the stored value. With permission already granted, the connection is checked at once.
     * Otherwise the receiver is registered for the permission action plus attach and detach
     * events, and a permission request is sent, so the outcome arrives later through
     * UsbPermissionReceiver.
     */
    private static void connectUsb() {
        UsbManager usbManager = (UsbManager) GlobalController._Context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbList = usbManager.getDeviceList();
        for (UsbDevice usbDevice : usbList.values()) {
            Integer vid = usbDevice.getVendorId();
            Integer pid = usbDevice.getProductId();
            if (deviceIds.containsKey(pid) && deviceIds.get(pid).equals(vid)) {
                // Every matching device passes through getUsbInstance, but only the first creates
                // the instance; later matches get that same object.
                connection = PrinterConnection.getUsbInstance(GlobalController._Context, usbDevice, printHandler);
                if (usbManager.hasPermission(usbDevice)) {
                    connection.checkConnection();
                } else {
                    PendingIntent permissionIntent = PendingIntent.getBroadcast(GlobalController._Context, 0, new Intent("com.android.usb.USB_PERMISSION"), 0);
                    IntentFilter filter = new IntentFilter("com.android.usb.USB_PERMISSION");
                    filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                    filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                    GlobalController._Context.registerReceiver(permissionReceiver, filter);
                    usbManager.requestPermission(usbDevice, permissionIntent);
                }
            }
        }
    }

    /**
     * The write code from printCommand is discarded, so success is reported whenever nothing
     * throws; a null connection throws and gives the failure result.
     */
    @Override
    public PrintResult printQCode(String value) {
        try {
            byte type = 0x66;
            int width = 2;
            int height = 3;
            PrintCommandBuilder builder = new PrintCommandBuilder(type, width, height, 0x06, value);
            connection.printCommand(builder);
            return new PrintResult(true, "打印完成");
        } catch (Exception e) {
            FileLogger.logError("打印二维码失败", e.toString());
            return new PrintResult(false, "打印二维码失败");
        }
    }

    /**
     * Only status 1 gets the specific message. Every other value, including getStatus's negative
     * codes, returns true with a generic message, so a false result comes only from an exception.
     */
    @Override
    public PrintResult getState() {
        try {
            int status = connection.getStatus();
            if (status == 1) {
                return new PrintResult(true, "打印机缺纸");
            } else {
                return new PrintResult(true, "此接口打印机状态无描述");
            }
        } catch (Exception e) {
            FileLogger.logError("获取打印机状态失败", e.toString());
            return new PrintResult(false, "获取打印机状态失败！");
        }
    }

    /**
     * A null connectionType throws when the switch runs; an unlisted type skips every branch.
     */
    @Override
    public void init(String connectionType, String address, int baudRate, Context context) {
        switch (connectionType) {
            case "Bluetooth":
                connectBluetooth(address);
                break;
            case "Serial":
                connection = PrinterConnection.getFileInstance(new File(address), baudRate, 0, printHandler);
                break;
            case "USB":
                // Fills the product-id-to-vendor-id pairs before scanning; put replaces equal
                // keys, so repeated init calls do not grow the map.
                deviceIds.put(1803, 1155);
                deviceIds.put(20497, 1046);
                deviceIds.put(8965, 1659);
                deviceIds.put(1536, 26728);
                deviceIds.put(30084, 6790);
                deviceIds.put(22304, 1155);
                deviceIds.put(8211, 1305);
                deviceIds.put(8213, 1305);
                deviceIds.put(8215, 1305);
                deviceIds.put(23, 1137);
                deviceIds.put(1280, 26728);
                deviceIds.put(85, 1137);
                deviceIds.put(22339, 1155);
                deviceIds.put(30016, 1155);
                deviceIds.put(30017, 1157);
                deviceIds.put(5120, 3544);
                deviceIds.put(7540, 483);
                deviceIds.put(28680, 8401);
                deviceIds.put(649, 10473);
                deviceIds.put(3, 7344);
                deviceIds.put(41064, 1155);
                deviceIds.put(5455, 1155);
                deviceIds.put(256, 34918);
                deviceIds.put(5720, 483);
                deviceIds.put(33054, 4070);
                deviceIds.put(13624, 19267);
                deviceIds.put(14384, 19267);
                connectUsb();
                break;
        }
        // Runs after every branch: getFileInstance returns the instance made above if one exists.
        // Otherwise, as when Bluetooth finds no device or USB finds no match, it builds a serial
        // connection from address and baudRate.
        connection = PrinterConnection.getFileInstance(new File(address), baudRate, 0, printHandler);
    }

    /**
     * Passes cutMode with a step of 1; the default cutMode of 1 is not 48 or 49, so cutPaper keeps
     * the step and sends 1.
     */
    @Override
    public PrintResult cut() {
        try {
            connection.cutPaper(cutMode, 1);
            return new PrintResult(true, "切纸完成");
        } catch (Exception e) {
            FileLogger.logError("切纸失败", e.toString());
            return new PrintResult(false, "切纸失败");
        }
    }

    /**
     * Same flow as printQCode with different builder arguments; the write code is likewise not
     * examined.
     */
    @Override
    public PrintResult printOneCode(String value) {
        try {
            byte type = 0x49;
            int width = 2;
            int height = 0x96;
            PrintCommandBuilder builder = new PrintCommandBuilder(type, width, height, 0x3, value);
            connection.printCommand(builder);
            return new PrintResult(true, "打印完成");
        } catch (Exception e) {
            FileLogger.logError("打印条码失败", e.toString());
            return new PrintResult(false, "打印条码失败");
        }
    }

    /**
     * Returns a true result even when there is no connection, only with a different message.
     * closeConnection clears the singleton, but this static field keeps its reference.
     */
    @Override
    public PrintResult close() {
        try {
            if (connection != null) {
                connection.closeConnection();
                return new PrintResult(true, "打印机已关闭");
            } else {
                return new PrintResult(true, "打印机关闭失败");
            }
        } catch (Exception e) {
            FileLogger.logError("关闭打印机失败", e.toString());
            return new PrintResult(false, "关闭打印机失败");
        }
    }

    @Override
    public PrintResult open() {
        try {
            // If the transport reports it is disconnected, checkConnection clears the shared
            // instance so the next get*Instance call rebuilds it, and opening fails.
            if (connection != null && connection.checkConnection()) {
                return new PrintResult(true, "打印机开启成功");
            } else {
                return new PrintResult(false, "打印机开启失败");
            }
        } catch (Exception e) {
            FileLogger.logError("开启打印机失败", e.toString());
            return new PrintResult(false, "开启打印机失败");
        }
    }

    @Override
    public PrintResult setSetting(int rotate, int alignment, int underline, int lineSpacing, int cutMode, int bold, int fontSize) {
        try {
            // Kept for cut. alignment goes out as the 0x0D control, which replaces anything
            // outside 0..2 with 0. Half of fontSize becomes both magnifications, so 4 gives 2,
            // while 16 gives 8, which falls outside 0..7 and is sent as 0.
            this.cutMode = cutMode;
            connection.sendControl(0x0D, alignment);
            connection.setTextStyle(0, fontSize / 2, fontSize / 2, 0, 0);
            return new PrintResult(true, "设置成功！");
        } catch (Exception e) {
            FileLogger.logError("设置失败", e.toString());
            return new PrintResult(false, "设置失败，错误信息：" + e.getMessage());
        }
    }

    /**
     * Each iteration calls printText with a newline, which appends another one, so value 3 makes
     * three writes of two line feeds each. Zero or a negative value writes nothing and still
     * reports success, and exceptions here are not logged.
     */
    @Override
    public PrintResult printLine(int value) {
        try {
            for (int i = 0; i < value; i++) {
                connection.printText("\n");
            }
            return new PrintResult(true, "打印空行成功");
        } catch (Exception e) {
            return new PrintResult(false, "打印空行失败");
        }
    }

    /**
     * Success depends only on nothing being thrown; the code returned by the connection's
     * printText is not examined.
     */
    @Override
    public PrintResult printText(String value) {
        try {
            connection.printText(value);
            return new PrintResult(true, "打印完成");
        } catch (Exception e) {
            FileLogger.logError("打印内容失败", e.toString());
            return new PrintResult(false, "打印内容失败");
        }
    }
}
