// Stand-in for the escpos SDK's USB port check: a device is a printer when one of its interfaces
// has the USB printer class.
package vendor.escpos.sdk.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

public class UsbPort {
    public static boolean isPrinter(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return true;
            }
        }
        return false;
    }
}
