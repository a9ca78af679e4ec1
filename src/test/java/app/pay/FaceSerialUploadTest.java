/*
 * Robolectric tests of the face camera path. Fake USB devices are attached through the shadow
 * UsbManager, then FaceDeviceManager is started and polled until it reports a serial number. The
 * upload task is then run directly against a local MiddlewareServer. Tests set the static
 * NativeMethods.serialNumber and expect the manager to read that value back, so a test that
 * changes it restores it in finally.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Global.GlobalController;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.drarelio.api.iminect.ImiDeviceFlags;
import com.drarelio.api.iminect.ImiPermissionCallbacks;
import com.drarelio.api.iminect.ImiUsbPermissionHelper;
import com.drarelio.api.iminect.NativeMethods;
import com.norvarix.tigerselfpos.AppHarness;

import middleware.MiddlewareServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/** The face camera's serial number, read through the camera SDK and uploaded to the root service; the SDK finding a camera. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.drarelio.api.iminect"}, shadows = {FaceSerialUploadTest.OpenedConnection.class})
public class FaceSerialUploadTest {

    /** A USB connection the system opened has a file descriptor. */
    @Implements(UsbDeviceConnection.class)
    public static class OpenedConnection extends ShadowUsbDeviceConnection {
        /**
         * Returns 42 for every opened connection, so code that reads the descriptor when opening
         * the camera gets a positive number.
         */
        @Implementation
        protected int getFileDescriptor() {
            return 42;
        }
    }

    // Polls every 20 ms until done returns true and fails the test once 20 s have passed. It
    // returns the deadline.
    private static long waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue(System.currentTimeMillis() < end);
            AppHarness.sleep(20);
        }
        return end;
    }

    /** Attaches a USB device the app may use. */
    private static UsbDevice attach(int vendorId, int productId, String name) {
        // Builds the device without calling a constructor, then sets its name, vendor and product
        // by reflection.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", name);
        ReflectionHelpers.setField(device, "mVendorId", vendorId);
        ReflectionHelpers.setField(device, "mProductId", productId);
        // GlobalController._Context must already be set, so AppHarness.start runs before any
        // attach.
        UsbManager usb = (UsbManager) GlobalController._Context.getSystemService(Context.USB_SERVICE);
        // Passing true also grants the app permission for the device.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        return device;
    }

    @Test
    public void serialNumberIsReadBesideAnotherDeviceOfTheOtherVendorWhateverEndsIt() throws Exception {
        AppHarness.start();
        // Two devices from different vendors are attached together, and the manager must still
        // read the number whichever one the enumeration ends on.
        attach(0x2DBB, 0x0300, "/dev/bus/usb/001/002");
        attach(0x0AC8, 0x0332, "/dev/bus/usb/001/003");
        String serial = NativeMethods.serialNumber;
        NativeMethods.serialNumber = "IMI0A100";
        // Restoring in finally keeps a failed assertion from leaving the changed number for later
        // tests.
        try {
            FaceDeviceManager manager = new FaceDeviceManager();
            manager.start();
            waitFor(() -> manager.serialNumber != null);
            assertEquals("IMI0A100", manager.serialNumber);
        } finally {
            NativeMethods.serialNumber = serial;
        }
    }

    @Test
    public void theCameraOfTheOtherVendorIsFoundAndOpened() throws Exception {
        AppHarness.start();
        // This camera's vendor differs from the one the other tests attach.
        UsbDevice camera = attach(0x5A3, 0x9331, "/dev/bus/usb/001/004");
        UsbDevice[] opened = {null};
        new ImiUsbPermissionHelper(GlobalController._Context).findDevice(ImiDeviceFlags.IMI_CAMERA, new ImiPermissionCallbacks() {
            public void onDevicePermissionGranted(int fd, UsbDevice dev) {
                opened[0] = dev;
            }

            public void onDevicePermissionDenied() {
            }
        });
        // The assertion right after findDevice expects the grant callback to have run by the time
        // findDevice returns. It compares identity, so it must be the same attached device object.
        assertTrue(opened[0] == camera);
    }

    @Test
    public void serialNumberIsReadFromTheCameraAndUploaded() throws Exception {
        // the root service's fixed host is this machine (stubs/hosts), on port 80
        MiddlewareServer server = MiddlewareServer.start(80);
        try {
            AppHarness app = AppHarness.start();
            assertTrue(app.call("SetSetting", AppHarness.settings(80).put("wechatfacePay", true).toString()).ok);
            assertTrue(app.call("Init").ok);
            // Waits for the WeChat controller that Init creates to fetch its sub-merchant ID
            // before a camera is attached.
            waitFor(() -> GlobalController.mWechatSmileController.SubMchID != null);

            attach(0x2DBB, 0x0300, "/dev/bus/usb/001/002");

            // as Init starts it: the camera is opened, its serial number read and the camera closed
            FaceDeviceManager manager = new FaceDeviceManager();
            manager.start();
            waitFor(() -> manager.serialNumber != null);
            assertEquals(NativeMethods.serialNumber, manager.serialNumber);
            // the upload task's first look came before the number; its next look, 30 minutes on:
            new SerialUploadTask(manager).run();
            // The server records each upload in face_devices, and the test checks the first
            // entry's serial number and merchant ID.
            JSONObject device = server.data.getJSONArray("face_devices").getJSONObject(0);
            assertEquals(NativeMethods.serialNumber, device.getString("face_sn"));
            assertEquals("1900000109", device.getString("mch_id"));
            // The uploaded number is also saved locally under wechatFaceSN.
            assertEquals(NativeMethods.serialNumber, SettingStore.getString(GlobalController._Context, "wechatFaceSN", ""));
        } finally {
            // Stopped in finally so port 80 is freed even when an assertion fails.
            server.stop();
        }
    }
}
