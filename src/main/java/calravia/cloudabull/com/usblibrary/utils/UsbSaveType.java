/*
 * Command families a USB printer can be saved as: ESC-compatible or TSC.
 */
package calravia.cloudabull.com.usblibrary.utils;

public enum UsbSaveType {
    /**
     * Epson及兼容打印机
     */
    ADD_ESC_PRINT,

    /**
     * TSC打印机
     */
    ADD_TSC_PRINT
}
