/*
 * Drives a USB printer through one shared instance. setUseType binds the context and UsbManager
 * that addPrinter and sendData both use, so one of the first two must run before sendData.
 * addPrinter snapshots the attached devices into deviceList and hands the instance to a background
 * AddDeviceTask. sendData scans the attached devices afresh on each call.
 */
package calravia;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import calravia.cloudabull.com.usblibrary.listener.IUSBListener;
import calravia.cloudabull.com.usblibrary.utils.UsbSaveType;
import calravia.cloudabull.com.usblibrary.utils.UsbUseType;

import java.util.ArrayList;
import java.util.List;

/**
 * USB printer over Android's UsbManager. The printer is the first attached device, granted to the
 * app, whose interface 0 has a bulk OUT endpoint; addPrinter stores the attached printers through
 * AddDeviceTask.
 */
public class MyUSBPrinter {
    private static final MyUSBPrinter instance = new MyUSBPrinter();
    Context context;
    UsbManager usbManager;
    UsbUseType useType;
    List<UsbDevice> deviceList = new ArrayList<>();
    UsbDeviceConnection connection;

    public static MyUSBPrinter getInstance() {
        return instance;
    }

    public void setUseType(Context context, UsbUseType useType) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.useType = useType;
    }

    public void addPrinter(Context context, UsbUseType useType, UsbSaveType saveType) {
        setUseType(context, useType);
        // The snapshot is taken on the caller's thread before the task thread starts.
        deviceList = new ArrayList<>(usbManager.getDeviceList().values());
        new Thread(new AddDeviceTask(this, saveType)).start();
    }

    /**
     * Sends the status request (when sendStatus) and then data, copies times, to the printer. A
     * missing printer or a failed transfer is reported to listener.
     */
    public void sendData(byte[] status, boolean sendStatus, byte[] data, int copies, boolean isLabel, Object image, IUSBListener listener) {
        // Devices without interfaces are skipped and only interface 0 is examined. The first bulk
        // OUT endpoint on a permitted device ends the search, whatever the outcome of the send.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getInterfaceCount() == 0) {
                continue;
            }
            UsbInterface usbInterface = device.getInterface(0);
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint ep = usbInterface.getEndpoint(i);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK || ep.getDirection() != UsbConstants.USB_DIR_OUT || !usbManager.hasPermission(device)) {
                    continue;
                }
                UsbDeviceConnection conn = usbManager.openDevice(device);
                // Failing to open or claim reports that device's VID and PID and returns without
                // trying any other device.
                if (conn == null || !conn.claimInterface(usbInterface, true)) {
                    listener.onUsbListener("VID = " + device.getVendorId() + ",PID = " + device.getProductId() + "的设备连接失败");
                    return;
                }
                // With sendStatus false the status bytes are not sent. bulkTransfer returns a
                // negative value on failure, and each transfer waits at most 3000 ms. For example,
                // copies 2 sends data twice, but a failed first send stops the loop.
                boolean ok = !sendStatus || conn.bulkTransfer(ep, status, status.length, 3000) >= 0;
                for (int n = 0; ok && n < copies; n++) {
                    ok = conn.bulkTransfer(ep, data, data.length, 3000) >= 0;
                }
                // The interface is released and the connection closed before the listener hears of
                // a failed send. A successful send reports nothing.
                conn.releaseInterface(usbInterface);
                conn.close();
                if (!ok) {
                    listener.onUsbListener("打印数据发送失败");
                }
                return;
            }
        }
        // Reached when no device qualified, including when none has granted the app permission.
        listener.onUsbListener("未找到USB打印机");
    }
}
