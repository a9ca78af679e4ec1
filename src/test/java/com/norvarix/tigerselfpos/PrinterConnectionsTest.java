/*
 * Robolectric tests that drive printer transports and helpers directly rather than through a print
 * job. They cover a Bluetooth connection that must connect a second time, PrintBuffer's byte
 * splicing, a USB connection whose device will not open, and the Hisense binding before its
 * printer service is known. The UnopenedUsb shadow applies only to the test whose @Config names
 * it. The USB test reuses PrintJobsTest.attachPrinter for a printer the app has been granted.
 */
package com.norvarix.tigerselfpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import comm.bluetooth.BluetoothConnection;
import comm.usb.UsbConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import printer.binding.HisensePrinter;
import printer2.PrintBuffer;

/** The printer transports and drivers that no print job reaches on these inputs. */
@RunWith(RobolectricTestRunner.class)
public class PrinterConnectionsTest {

    /** A system that grants the printer but fails to open it. */
    @Implements(UsbManager.class)
    public static class UnopenedUsb extends ShadowUsbManager {
        /**
         * Only openDevice is replaced, so the device list and permission checks still come from
         * Robolectric's ShadowUsbManager; UsbManager.openDevice returns null when the device
         * cannot be opened.
         */
        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            return null;
        }
    }

    @Test
    public void bluetoothPrinterReconnects() {
        // Newer Android levels check these permissions on Bluetooth connect and scan calls;
        // granting both keeps the test on the connect path instead of a permission failure.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothConnection connection = new BluetoothConnection(device, null);
        assertTrue(connection.isConnected());
        // A device hands out a new socket for each connect; Robolectric's keeps one until reset.
        ShadowBluetoothDevice.reset();
        assertTrue("the second connect closes the first and connects again", connection.isConnected());
    }

    @Test
    public void printBufferAppendsBytesFromAnOffset() {
        // Worked case: all 2 bytes of {1, 2} are taken, then 2 bytes of {3, 4, 5} starting at
        // index 1, which are 4 and 5, giving {1, 2, 4, 5}.
        assertArrayEquals(new byte[]{1, 2, 4, 5}, new PrintBuffer().appendBytes(new byte[]{1, 2}, 2, new byte[]{3, 4, 5}, 1, 2));
    }

    @Test
    @Config(shadows = UnopenedUsb.class)
    public void usbPrinterThatDoesNotOpenIsNotConnected() {
        // Permission stays granted here, so the only thing that fails is openDevice under
        // UnopenedUsb.
        UsbDevice device = PrintJobsTest.attachPrinter();
        assertFalse(new UsbConnection(RuntimeEnvironment.getApplication(), device, null).isConnected());
    }

    @Test
    public void hisensePrinterNotYetOpenedReportsFailedPrints() {
        // printerApi is static, so clearing it leaves the printer unopened whatever set it
        // earlier.
        ReflectionHelpers.setStaticField(HisensePrinter.class, "printerApi", null);
        HisensePrinter printer = new HisensePrinter();
        // The test passes only if each call returns a result with success false; an exception
        // would fail it.
        assertFalse(printer.printText("可乐").success);
        assertFalse(printer.printOneCode("6901").success);
    }
}
