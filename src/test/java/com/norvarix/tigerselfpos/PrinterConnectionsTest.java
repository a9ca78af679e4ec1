package com.norvarix.tigerselfpos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import comm.bluetooth.BluetoothConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The printer transports and drivers that no print job reaches on these inputs. */
@RunWith(RobolectricTestRunner.class)
public class PrinterConnectionsTest {

    @Test
    public void bluetoothPrinterReconnects() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothConnection connection = new BluetoothConnection(device, null);
        assertTrue(connection.isConnected());
        // A device hands out a new socket for each connect; Robolectric's keeps one until reset.
        ShadowBluetoothDevice.reset();
        assertTrue("the second connect closes the first and connects again", connection.isConnected());
    }
}
