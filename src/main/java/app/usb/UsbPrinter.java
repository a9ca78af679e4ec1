/*
 * Drives a USB receipt printer through the PrintCmd command builders and a UsbDriver instance.
 * init stores the context and calls initUsb, which creates the driver, registers a receiver for
 * permission, attach and detach broadcasts, and then tries to connect at once. The usbDevice field
 * is the shared state: connectPrinter and the broadcast handler set it when a matching device
 * opens, detach clears it, and the print, status and close methods hand it to usbDriver. Each
 * public call catches its exceptions and reports them as a failed PrintResult instead of throwing.
 */
package app.usb;

import app.model.PrintResult;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.printsdk.cmd.PrintCmd;
import com.printsdk.usbsdk.UsbDriver;
import com.norvarix.tigerselfpos.PrinterDriver;

import app.pay.FileLogger;

import java.util.HashMap;

/**
 * USB receipt printer. init must run first: it sets the context and creates
 * usbDriver, which every other method uses.
 */
@SuppressLint({ "SimpleDateFormat" })
public class UsbPrinter implements PrinterDriver {
    private Context context;
    // Halved with integer division for both width and height in printText, so 5 and 4 both send 2.
    private int textSize;
    private int cutMode;
    private String portAddress = "0";
    private int baudRate = 115200;
    private int boldMode;
    private int lineSpacing;
    private int density;
    private int marginLeft = 40;

    // Printer currently opened; null until a matching device opens and again after it is detached.
    UsbDevice usbDevice;
    // Null until initUsb runs, so any earlier call throws NullPointerException, which the public
    // methods catch and turn into a failed result.
    UsbDriver usbDriver;
    private UsbManager usbManager;
    private PendingIntent permissionIntent;

    private int alignment;

    // The driver is created before the receiver is registered because onUsbEvent calls usbDriver
    // on whatever broadcast arrives.
    private void initUsb() {
        usbManager = (UsbManager)this.context.getSystemService(Context.USB_SERVICE);
        usbDriver = new UsbDriver(usbManager, this.context);
        // The action string here must equal the one added to the filter below, or permission
        // replies never reach the permission branch of onUsbEvent.
        permissionIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("com.usb.sample.USB_PERMISSION"), 0);
        usbDriver.setPermissionIntent(permissionIntent);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.usb.sample.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(usbReceiver, filter);
        connectPrinter();
    }

    // Returns true at once when the driver is already connected; otherwise the matching device
    // must pass both usbAttached and openUsbDevice to be stored and reported as connected. With no
    // matching device the result stays false.
    private boolean connectPrinter() {
        boolean result = false;
        try {
            if (!usbDriver.isConnected()) {
                HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
                // Only the first device with a supported vendor/product id is tried.
                for (UsbDevice usbDevice : usbDevices.values()) {
                    // && binds tighter than ||, so this matches vendor id 1305 with product id
                    // 8211, 8213 or 8215; for example vendor 1305 with product 8213 matches,
                    // product 8212 does not.
                    if (usbDevice.getProductId() == 8211 && usbDevice.getVendorId() == 1305
                            || usbDevice.getProductId() == 8213 && usbDevice.getVendorId() == 1305
                            || usbDevice.getProductId() == 8215 && usbDevice.getVendorId() == 1305) {
                        result = usbDriver.usbAttached(usbDevice);
                        if (result) {
                            result = usbDriver.openUsbDevice(usbDevice);
                            if (result) {
                                if (usbDevice.getProductId() == 8211) {
                                    this.usbDevice = usbDevice;
                                } else {
                                    this.usbDevice = usbDevice;
                                }
                            }
                        }
                        return result;
                    }
                }
            } else {
                // The stored usbDevice is left as it was in this case.
                result = true;
            }
        } catch (Exception e) {
            FileLogger.logError("打印机", "获取打印机状态出异常，错误信息：" + e.getMessage());
        }
        return result;
    }

    // Built at construction, so it already exists when initUsb registers it.
    BroadcastReceiver usbReceiver = new UsbEventReceiver(this);

    // Only a successful open in the attach branch resets this to 0, so failures handling other
    // events keep adding up and can use up the retry allowance.
    private int retryCount = 0;

    // Handles the three registered actions; any other action is ignored. Devices that don't match
    // the id check are ignored in every branch.
    final void onUsbEvent(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // The attach event is acted on only when the driver accepts the intent.
                if (usbDriver.usbAttached(intent)) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (usbDevice.getProductId() == 8211 && usbDevice.getVendorId() == 1305
                            || usbDevice.getProductId() == 8213 && usbDevice.getVendorId() == 1305
                            || usbDevice.getProductId() == 8215 && usbDevice.getVendorId() == 1305) {
                        if (usbDriver.openUsbDevice(usbDevice)) {
                            this.retryCount = 0;
                            // The device is kept only when openUsbDevice succeeded.
                            if (usbDevice.getProductId() == 8211) {
                                this.usbDevice = usbDevice;
                            } else {
                                this.usbDevice = usbDevice;
                            }
                        }
                    }
                }
            }
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Closes the matching device and clears the field, whichever device it held.
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice.getProductId() == 8211 && usbDevice.getVendorId() == 1305
                        || usbDevice.getProductId() == 8213 && usbDevice.getVendorId() == 1305
                        || usbDevice.getProductId() == 8215 && usbDevice.getVendorId() == 1305) {
                    usbDriver.closeUsbDevice(usbDevice);
                    if (usbDevice.getProductId() == 8211) {
                        this.usbDevice = null;
                    } else {
                        this.usbDevice = null;
                    }
                }
            }
            else if ("com.usb.sample.USB_PERMISSION".equals(action)) {
                // Only this branch takes the lock; the other branches and the print methods are
                // not synchronized.
                synchronized (this) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A missing extra counts as denied.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice.getProductId() == 8211 && usbDevice.getVendorId() == 1305
                                || usbDevice.getProductId() == 8213 && usbDevice.getVendorId() == 1305
                                || usbDevice.getProductId() == 8215 && usbDevice.getVendorId() == 1305) {
                            if (usbDriver.openUsbDevice(usbDevice)) {
                                if (usbDriver.openUsbDevice(usbDevice)) {
                                    if (usbDevice.getProductId() == 8211) {
                                        this.usbDevice = usbDevice;
                                    } else {
                                        this.usbDevice = usbDevice;
                                    }
                                }
                            }
                        }
                    } else {
                        FileLogger.logError("创捷打印机错误", "permission denied for device " + usbDevice);
                    }
                }
            }
        } catch (Exception e) {
            // Retries the same event, at most three times in total.
            FileLogger.logError("打印机", "USB广播处理出异常，错误信息：" + e.getMessage());
            this.retryCount++;
            if (this.retryCount < 4) {
                onUsbEvent(context, intent);
            }
        }
    }

    // Reads the four status bytes in turn and stops at the first non-zero status.
    private int readStatus(UsbDevice usbDevice) {
        // Stays -1 when the first read returns no bytes, which getState reports through its
        // default case as a generic error.
        int result = -1;
        try {
            byte[] buffer = new byte[1];
            byte[] readStatus = PrintCmd.GetStatus1();
            int length = usbDriver.read(buffer, readStatus, usbDevice);
            if (length > 0) {
                result = PrintCmd.CheckStatus1(buffer[0]);
            }
            // A later read that returns no bytes leaves result at 0, so checking moves on to the
            // next stage; only a non-zero code from a CheckStatus call stops the chain.
            if (result == 0) {
                byte[] buffer2 = new byte[1];
                readStatus = PrintCmd.GetStatus2();
                length = usbDriver.read(buffer2, readStatus, usbDevice);
                if (length > 0) {
                    result = PrintCmd.CheckStatus2(buffer2[0]);
                }
                if (result == 0) {
                    byte[] buffer3 = new byte[1];
                    readStatus = PrintCmd.GetStatus3();
                    length = usbDriver.read(buffer3, readStatus, usbDevice);
                    if (length > 0) {
                        result = PrintCmd.CheckStatus3(buffer3[0]);
                    }
                    if (result == 0) {
                        byte[] buffer4 = new byte[1];
                        readStatus = PrintCmd.GetStatus4();
                        length = usbDriver.read(buffer4, readStatus, usbDevice);
                        if (length > 0) {
                            result = PrintCmd.CheckStatus4(buffer4[0]);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions reach the caller; getState turns them into a failed result.
            throw ex;
        }
        return result;
    }

    @Override
    public PrintResult open() {
        if (!this.connectPrinter())
        {
            return new PrintResult(false, "打印机开启失败！");
        }

        return new PrintResult(true, "打印机开启完成！");
    }

    @Override
    public PrintResult getState() {
        try {
            int state = this.readStatus(this.usbDevice);
            String message = "";
            boolean result = false;
            switch (state) {
                case 0:
                    message = "正常";
                    result = true;
                    break;
                case 1:
                    message = "打印机未连接或未开启";
                    break;
                case 3:
                    message = "打印头为打开状态，请闭合";
                    break;
                case 4:
                    message = "打印机切刀未复位，请检查";
                    break;
                case 5:
                    message = "打印机机头过热";
                    break;
                case 6:
                    message = "黑标错误";
                    break;
                case 7:
                    message = "纸尽==缺纸";
                    break;
                case 8:
                    message = "打印纸将用尽，请注意添加打印纸";
                    result = true;
                    break;
                default:
                    message = "打印机异常";
            }
            if (result) {
                return new PrintResult(true, "");
            }
            return new PrintResult(false, message);
        }
        catch (Exception ex) {
            // Status reads that throw end here with the exception's message.
            return new PrintResult(false, ex.getMessage());
        }
    }

    @Override
    public PrintResult printLine(int density) {
        try {
            for (int i = 0; i < density; i++) {
                usbDriver.write(PrintCmd.PrintFeedline(1), usbDevice);
            }

            return new PrintResult(true, "");
        }
        catch (Exception ex) {
            FileLogger.logError("打印行失败", ex.toString());
            return new PrintResult(false, "打印行失败");
        }
    }

    @Override
    public PrintResult printQCode(String content) {
        try {
            usbDriver.write(PrintCmd.PrintQrcode(content, 12, 2, 0), usbDevice);
            return new PrintResult(true, "");
        }
        catch (Exception ex) {
            FileLogger.logError("打印二维码失败", ex.toString());
            return new PrintResult(false, "打印二维码失败");
        }
    }

    @Override
    public PrintResult printText(String content) {
        try {
            usbDriver.write(PrintCmd.SetBold(boldMode), usbDevice);
            usbDriver.write(PrintCmd.SetAlignment(alignment), usbDevice);
            usbDriver.write(PrintCmd.SetSizetext(textSize / 2, textSize / 2), usbDevice);
            usbDriver.write(PrintCmd.PrintString(content, 0), usbDevice);

            return new PrintResult(true, "");
        } catch (Exception ex) {
            FileLogger.logError("打印内容失败", ex.toString());
            return new PrintResult(false, "打印内容失败");
        }
    }

    @Override
    public PrintResult printOneCode(String barcode) {
        try {
            usbDriver.write(PrintCmd.SetAlignment(alignment));
            // Barcodes longer than 14 characters get 10, others 12; a 15-character code gives 10,
            // a 14-character one 12.
            int height = barcode.length() > 14 ? 10 : 12;
            usbDriver.write(PrintCmd.Print1Dbar(2, 100, 0, 2, height, barcode), usbDevice);
            return new PrintResult(true, "");
        }
        catch (Exception ex) {
            FileLogger.logError("打印条码失败", ex.toString());
            return new PrintResult(false, "打印条码失败");
        }
    }

    @Override
    public PrintResult close() {
        try {
            usbDriver.write(PrintCmd.SetClean(), this.usbDevice);
            return new PrintResult(true, "");
        } catch (Exception ex) {
            return new PrintResult(false, ex.getMessage());
        }
    }

    @Override
    public PrintResult cut() {
        try {
            // cutMode is 0 until setSetting stores another value.
            usbDriver.write(PrintCmd.PrintCutpaper(cutMode), usbDevice);
            return new PrintResult(true, "");
        } catch (Exception ex) {
            FileLogger.logError("切纸失败", ex.toString());
            return new PrintResult(false, "切纸失败");
        }
    }

    // Only stores settings; nothing is sent. printText, printOneCode and cut read them on
    // their next call.
    @Override
    public PrintResult setSetting(int density, int alignment, int lineSpacing, int marginLeft, int cutMode, int boldMode, int textSize) {

        this.density = density;
        this.alignment = alignment;
        this.lineSpacing = lineSpacing;
        this.marginLeft = marginLeft;
        this.cutMode = cutMode;
        this.boldMode = boldMode;
        this.textSize = textSize;

        return new PrintResult(true, "");
    }

    @Override
    public void init(String printerModel, String portAddress, int baudRate, Context context) {
        this.context = context;
        this.portAddress = portAddress;
        this.baudRate = baudRate;
        initUsb();
    }
}
