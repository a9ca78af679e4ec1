/*
 * Three purposes for a USB printer session: printing, handling received data, adding.
 */
package calravia.cloudabull.com.usblibrary.utils;

public enum  UsbUseType {
    /**
     * 使用Usb打印机进行打印
     */
    USE_PRINT_PRINTER,

    /**
     * 使用Usb打印机接收到的数据进行处理
     */
    USE_SCAN_PRINTER,

    /**
     * 使用Usb打印机进行添加
     */
    USE_ADD_PRINTER
}
