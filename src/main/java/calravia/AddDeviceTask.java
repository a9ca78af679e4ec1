/*
 * Scans the printer's attached USB devices and records each qualifying one in the stored ESC/TSC
 * printer lists. A device qualifies through a bulk OUT endpoint on its first interface with a max
 * packet size under 512, and only when the system brand matches one fixed string. For each match
 * it opens and claims the device on the shared printer connection, then loads the stored lists and
 * saves the VID/PID bean into the list chosen by saveType if it is not already present. After the
 * last device, the interface is released on whatever connection is open.
 */
package calravia;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import calravia.cloudabull.com.usblibrary.bean.UsbObtainBean;
import calravia.cloudabull.com.usblibrary.database.USBDataBase;
import calravia.cloudabull.com.usblibrary.utils.GsonUtils;
import calravia.cloudabull.com.usblibrary.utils.LogUtils;
import calravia.cloudabull.com.usblibrary.utils.SystemUtil;
import calravia.cloudabull.com.usblibrary.utils.UsbSaveType;

import java.util.ArrayList;
import java.util.List;

class AddDeviceTask implements Runnable {
    /**
     * Supplies the device list, USB manager, context and the shared connection field that this
     * task overwrites.
     */
    final MyUSBPrinter printer;
    /**
     * Chooses the list a new device is added to: ESC or TSC.
     */
    final UsbSaveType saveType;

    AddDeviceTask(final MyUSBPrinter printer, final UsbSaveType saveType) {
        this.printer = printer;
        this.saveType = saveType;
    }

    @Override
    public void run() {
        for (int i = 0; i < printer.deviceList.size(); i++) {
            UsbDevice usbDevice = printer.deviceList.get(i);
            if (usbDevice != null) {
                // Only interface 0 is examined, so endpoints on any other interface of the device
                // are never considered.
                UsbInterface usbInterface = usbDevice.getInterface(0);
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    UsbEndpoint ep = usbInterface.getEndpoint(j);
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        // A bulk endpoint reporting 512 bytes, the usual high-speed size, fails
                        // this test and is skipped; a 64-byte one passes.
                        if (ep.getMaxPacketSize() < 512) {
                            if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                                if (SystemUtil.getDeviceBrand().equals("FounPad")) {
                                    // Every matching endpoint reopens the device and replaces
                                    // printer.connection, so the field ends up holding the last
                                    // match.
                                    printer.connection = printer.usbManager.openDevice(usbDevice);
                                    if (printer.connection != null) {
                                        // Passing true forces the claim, detaching any kernel
                                        // driver bound to the interface.
                                        printer.connection.claimInterface(usbInterface, true);

                                        LogUtils.d("mUsbDevicemUsbDevice1-", usbDevice.getVendorId() + "," + usbDevice.getProductId());
                                        // Identifies the device only by vendor and product ID; the
                                        // duplicate check below relies on this bean's equals.
                                        UsbObtainBean.UsbDataBean usb = new UsbObtainBean.UsbDataBean(usbDevice.getVendorId(), usbDevice.getProductId());
                                        GsonUtils.toJsonString(usb);

                                        UsbObtainBean usbObtainBean = USBDataBase.getUSB_ESC_TSC(printer.context);
                                        List<UsbObtainBean.UsbDataBean> escBeans = usbObtainBean.getEscList();
                                        List<UsbObtainBean.UsbDataBean> tscBeans = usbObtainBean.getTscList();
                                        // The merged list is used only to look for an existing
                                        // entry; additions go into escBeans or tscBeans, which
                                        // belong to usbObtainBean, so serialising it captures
                                        // them.
                                        List<UsbObtainBean.UsbDataBean> allBeans = new ArrayList<>();
                                        allBeans.addAll(escBeans);
                                        allBeans.addAll(tscBeans);

                                        // Save the device only when it is not stored yet
                                        for (int k = 0; k <= allBeans.size(); k++) {
                                            if (k < allBeans.size() && usb.equals(allBeans.get(k))) {
                                                break;
                                            }
                                            // Passing the last entry without a match (at once when
                                            // nothing is stored) is the only path that saves;
                                            // saveType picks the list, and the whole bean is
                                            // written back.
                                            if (k == allBeans.size()) {
                                                switch (saveType) {
                                                    case ADD_ESC_PRINT:
                                                        escBeans.add(usb);
                                                        break;
                                                    case ADD_TSC_PRINT:
                                                        tscBeans.add(usb);
                                                        break;
                                                }
                                                USBDataBase.setUSB_ESC_TSC(printer.context, GsonUtils.toJsonString(usbObtainBean));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The release happens only on the final list index, using that device's interface
                // 0 and the connection from the most recent open, possibly of an earlier device.
                if (printer.connection != null) {
                    if (i == printer.deviceList.size() - 1) {
                        printer.connection.releaseInterface(usbInterface);
                    }
                }
            }

        }
    }

}
