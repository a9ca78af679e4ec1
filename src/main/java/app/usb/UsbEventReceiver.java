/*
 * Broadcast receiver that hands every intent it receives, with its context, to the owning
 * UsbPrinter's onUsbEvent, which does all the handling.
 */
package app.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UsbEventReceiver extends BroadcastReceiver {
    final UsbPrinter owner;

    UsbEventReceiver(UsbPrinter owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.owner.onUsbEvent(context, intent);
    }
}
