package calravia.cloudabull.com.usblibrary.database;

import android.content.Context;

import calravia.cloudabull.com.usblibrary.bean.UsbObtainBean;

import com.google.gson.Gson;

/**
 * Keeps the stored USB printers as JSON in the SharedPreferences file usb_printer; empty lists
 * until something is saved.
 */
public class USBDataBase {
    public static UsbObtainBean getUSB_ESC_TSC(Context context) {
        String json = context.getSharedPreferences("usb_printer", Context.MODE_PRIVATE).getString("USB_ESC_TSC", "");
        return json.isEmpty() ? new UsbObtainBean() : new Gson().fromJson(json, UsbObtainBean.class);
    }

    public static void setUSB_ESC_TSC(Context context, String json) {
        context.getSharedPreferences("usb_printer", Context.MODE_PRIVATE).edit().putString("USB_ESC_TSC", json).commit();
    }
}
