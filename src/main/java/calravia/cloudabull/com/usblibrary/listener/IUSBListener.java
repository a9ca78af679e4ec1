/*
 * Defines a single callback that receives a status as a string.
 */
package calravia.cloudabull.com.usblibrary.listener;

public interface IUSBListener {
    void onUsbListener(String status);
}
